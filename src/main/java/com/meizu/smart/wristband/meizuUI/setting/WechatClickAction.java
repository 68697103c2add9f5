package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

/**
 * Forwards each WeChat-button click from the RxView stream to the activity's onWechatClick.
 */
final class WechatClickAction implements Action1<Void> {
  private final WechatSportActivity activity;

  private WechatClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1<Void> newInstance(final WechatSportActivity activity) {
    return new WechatClickAction(activity);
  }

  public static Action1<Void> create(final WechatSportActivity activity) {
    return WechatClickAction.newInstance(activity);
  }

  @Override
  public void call(final Void click) {
    activity.onWechatClick(click);
  }
}
