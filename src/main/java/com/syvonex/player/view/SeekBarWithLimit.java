/*
 * A seek bar that stops the user from dragging past a progress limit. onTouchEvent maps each down,
 * move or up event to a progress value with the platform's padding and right-to-left rules. When
 * that value exceeds a positive limit, the progress is set to the limit and the event is consumed.
 * The mirroring flag is read once, by reflection from ProgressBar, during construction.
 */
package com.syvonex.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SeekBarWithLimit extends AppCompatSeekBar {

  private static final String TAG = SeekBarWithLimit.class.getSimpleName();



  /**
   * 0 or below turns the check off; only values above 0 are enforced.
   */
  private int limit;

  /**
   * Copy of ProgressBar's private mirror flag. If the reflection fails it stays false, and
   * right-to-left layouts then map touches left to right.
   */
  boolean mirrorForRtl = false;

  public SeekBarWithLimit(Context context, AttributeSet attrs) {
    super(context, attrs);
    readMirrorForRtl();
  }

  public SeekBarWithLimit(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readMirrorForRtl();
  }

  private void readMirrorForRtl() {
    try {
      // Reads a private platform field by name. If the field is missing or cannot be read, the
      // error is only logged and construction goes on.
      Field isRtlField = ProgressBar.class.getDeclaredField("mMirrorForRtl");
      isRtlField.setAccessible(true);
      mirrorForRtl = isRtlField.getBoolean(this);
    } catch (NoSuchFieldException e) {
      Log.e(TAG, "No such field. Make sure you didn't use obfuscation " +
              "or add this class to you excluding rules");
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      Log.e(TAG, "Can't access field. It may cause error for RTL layouts");
      e.printStackTrace();
    }
  }

  /**
   * Maps a touch event to a progress value and, if it goes past the limit, sets the progress
   * to the limit instead. We assume the track is horizontal.
   *
   * @param event The touch event
   * @return true if the touch was held at the limit and should not be handled further
   */
  private boolean trackTouchEvent(MotionEvent event) {
    final int width = getWidth();
    final int available = width - getPaddingLeft() - getPaddingRight();
    final int x = (int) event.getX();
    final boolean isLayoutRtl = isRtl();
    final float scale;

    // Mirrored case: the right padding edge maps to 0 and the left to 1. Example: width 120,
    // paddings 10, available 100, x 30 gives (100 - 30 + 10) / 100 = 0.8.
    if (isLayoutRtl && mirrorForRtl) {
      if (x > width - getPaddingRight()) {
        scale = 0.0f;
      } else if (x < getPaddingLeft()) {
        scale = 1.0f;
      } else {
        scale = (float) (available - x + getPaddingLeft()) / (float) available;
      }
    } else {
      if (x < getPaddingLeft()) {
        scale = 0.0f;
      } else if (x > width - getPaddingRight()) {
        scale = 1.0f;
      } else {
        // Example: the same sizes with x 30 give (30 - 10) / 100 = 0.2, which is progress 20 when
        // max is 100.
        scale = (float) (x - getPaddingLeft()) / (float) available;
      }
    }

    final int max = getMax();
    float progress = 0;
    progress += scale * max;
    // Example: limit 50, max 100, scale 0.8 gives 80, which is above 50, so progress is pinned at
    // 50. A value exactly at the limit is left to the base class.
    if (limit > 0 && progress > limit) {
      Log.d(TAG, "trackTouchEvent :" + progress + " is bigger than " + limit);

      try {
        // Calls the two-argument setProgress with fromUser true through reflection. getMethod
        // finds only public methods, inherited ones included; if there is no match, the
        // ProgressBar lookup runs and then the plain setProgress.
        Method m = AbsSeekBar.class.getMethod("setProgress", int.class, boolean.class);
        m.invoke(this, limit, Boolean.TRUE);
        return true;
      } catch (NoSuchMethodException e) {

        try {
          Log.d(TAG, "Method for AbsSeekBar isn't found.. Try to find in ProgressBar");

          Method m = ProgressBar.class.getMethod("setProgress", int.class, boolean.class);
          // A successful call on this path does not return true, so it ends at return false and
          // the event still reaches the base class. The same happens for the access and invocation
          // failures caught here and below, which are only printed.
          m.invoke(this, limit, Boolean.TRUE);
        } catch (NoSuchMethodException e2) {

          Log.d(TAG, "Method for ProgressBar isn't found..Set progress manually");
          setProgress(limit);
          return true;

        } catch (IllegalAccessException e2) {
          e2.printStackTrace();
        } catch (InvocationTargetException e2) {
          e2.printStackTrace();
        }

      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }

    }

    return false;
  }

  public boolean isRtl() {
    return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
  }

  public int getLimit() {
    return limit;
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Only down, move and up are checked against the limit. Cancel goes straight to the base class;
    // any other action returns false without reaching it.
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_UP:
        boolean ignoredOver = trackTouchEvent(event);

        if (ignoredOver) {
          // On up, a copy of the event turned into a cancel goes to the base class instead of the
          // up, so it ends its drag without moving the thumb off the limit. The copy comes from
          // obtain, so it is recycled.
          if (event.getAction() == MotionEvent.ACTION_UP) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
          }
          // The event is consumed, so the base class never sees it and cannot set progress past
          // the limit.
          return true;
        }
        break;

      case MotionEvent.ACTION_CANCEL:
        break;

      default:
        return false;
    }

    // Events that were not clamped reach the base class, which sets progress from the touch
    // position itself.
    return super.onTouchEvent(event);
  }

  public void setLimit(int limit) {
    Log.d(TAG, "setLimit:" + limit);
    // Only stores the value; a current progress above the new limit stays as it is until the next
    // touch.
    this.limit = limit;
  }
}
