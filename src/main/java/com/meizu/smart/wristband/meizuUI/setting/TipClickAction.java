package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

/**
 * Forwards each click on the tip text to the activity, which opens binding and finishes.
 */
final class TipClickAction implements Action1 {
  private final WechatSportActivity activity;

  private TipClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1 newInstance(final WechatSportActivity activity) {
    return new TipClickAction(activity);
  }

  public static Action1 create(final WechatSportActivity activity) {
    return TipClickAction.newInstance(activity);
  }

  @Override
  public void call(final Object arg0) {
    // The cast holds because the click stream emits Void values, which are always null.
    activity.onTipClick((java.lang.Void) arg0);
  }
}
