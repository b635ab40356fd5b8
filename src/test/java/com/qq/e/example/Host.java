package com.qq.e.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** What the example and the tests need of Robolectric as the Android host. */
public final class Host {

  private Host() {
  }

  /** An activity on screen: plays the window manager's word that its window is visible, which Robolectric leaves out. */
  public static Activity shownActivity() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Robolectric never makes this call, so the window would stay invisible to the views. The
    // hidden method is reached by reflection.
    ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
        ReflectionHelpers.ClassParameter.from(boolean.class, true));
    // Idled so the visibility change is delivered before the activity is handed out.
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  /** Runs the main looper's due tasks until done, for up to 5 s. */
  public static void waitUntil(BooleanSupplier done) throws InterruptedException {
    // The 5000 ms is wall-clock time. Only tasks already due run; the looper's clock is not
    // advanced, with 10 ms sleeps between checks.
    for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
    }
  }
}
