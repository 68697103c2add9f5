package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

/**
 * Forwards each WeChat-button click from the RxView stream to the activity's onWechatClick.
 */
final class WechatClickAction implements Action1 {
  private final WechatSportActivity activity;

  private WechatClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1 newInstance(final WechatSportActivity activity) {
    return new WechatClickAction(activity);
  }

  public static Action1 create(final WechatSportActivity activity) {
    return WechatClickAction.newInstance(activity);
  }

  @Override
  public void call(final Object arg0) {
    // The cast holds because the click stream emits Void values, which are always null.
    activity.onWechatClick((java.lang.Void) arg0);
  }
}
