package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

/**
 * Forwards each save-button click from the RxView stream to the activity's onSaveClick.
 */
final class SaveClickAction implements Action1 {
  private final WechatSportActivity activity;

  private SaveClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1 newInstance(final WechatSportActivity activity) {
    return new SaveClickAction(activity);
  }

  public static Action1 create(final WechatSportActivity activity) {
    return SaveClickAction.newInstance(activity);
  }

  @Override
  public void call(final Object arg0) {
    // The cast holds because the click stream emits Void values, which are always null.
    activity.onSaveClick((java.lang.Void) arg0);
  }
}
