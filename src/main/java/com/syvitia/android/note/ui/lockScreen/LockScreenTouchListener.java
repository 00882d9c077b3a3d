/*
 * Forwards every touch on the attached view to LockScreenActivity.handleTouch, whose return value
 * decides whether the event is consumed.
 */
package com.syvitia.android.note.ui.lockScreen;

import android.view.MotionEvent;
import android.view.View;

final class LockScreenTouchListener implements View.OnTouchListener
{
  public LockScreenTouchListener(LockScreenActivity lockscreenactivity)
  {
    activity = lockscreenactivity;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionevent)
  {
    return activity.handleTouch(view, motionevent);
  }

  private final LockScreenActivity activity;
}
