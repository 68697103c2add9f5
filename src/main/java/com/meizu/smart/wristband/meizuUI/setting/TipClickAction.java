/*
 * Adapts click events to WechatSportActivity.onTipClick; setListener subscribes it to the tip
 * text's clicks, so each click opens the binding screen and closes the activity.
 */
package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

final class TipClickAction implements Action1<Void> {
  private final WechatSportActivity activity;

  private TipClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1<Void> newInstance(final WechatSportActivity activity) {
    return new TipClickAction(activity);
  }

  public static Action1<Void> create(final WechatSportActivity activity) {
    return TipClickAction.newInstance(activity);
  }

  @Override
  public void call(final Void click) {
    activity.onTipClick(click);
  }
}
