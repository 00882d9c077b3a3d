/*
 * Adapts a ShowNotificationCallback to View.OnTouchListener, passing every touch to its onTouched
 * and returning that value, so the callback decides whether the event is consumed.
 */
package com.syvitia.android.note.ui.lockScreen;

import android.view.MotionEvent;
import android.view.View;

final class LockScreenTouchDelegate implements View.OnTouchListener
{
  public LockScreenTouchDelegate(LockScreenActivity.ShowNotificationCallback showNotificationCallback)
  {
    callback = showNotificationCallback;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent motionevent)
  {
    return callback.onTouched(view, motionevent);
  }

  private final LockScreenActivity.ShowNotificationCallback callback;
}
