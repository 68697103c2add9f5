/*
 * Adapts click events to WechatSportActivity.onSaveClick; setListener subscribes an instance from
 * create to the save button's click stream, so each click runs the activity's save step.
 */
package com.meizu.smart.wristband.meizuUI.setting;

import rx.functions.Action1;

final class SaveClickAction implements Action1<Void> {
  private final WechatSportActivity activity;

  private SaveClickAction(final WechatSportActivity activity) {
    this.activity = activity;
  }

  private static Action1<Void> newInstance(final WechatSportActivity activity) {
    return new SaveClickAction(activity);
  }

  public static Action1<Void> create(final WechatSportActivity activity) {
    return SaveClickAction.newInstance(activity);
  }

  @Override
  public void call(final Void click) {
    activity.onSaveClick(click);
  }
}
