/*
 * Forwards each click emitted to this RxJava Action1 to WechatSportActivity.onBackClick, which
 * finishes the screen; create is the only way in from outside the class.
 */
package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

final class BackClickAction implements Action1<Void> {
  private final WechatSportActivity activity;

  private BackClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1<Void> newInstance(final WechatSportActivity activity) {
    return new BackClickAction(activity);
  }

  public static Action1<Void> create(final WechatSportActivity activity) {
    return BackClickAction.newInstance(activity);
  }

  @Override
  public void call(final Void click) {
    activity.onBackClick(click);
  }
}
