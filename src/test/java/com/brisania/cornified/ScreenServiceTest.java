/*
 * Robolectric tests for ScreenService that seed the shared "Corner" prefs and create the service.
 * They then inspect the overlay window it adds, the "status" flag it writes and the restart alarm
 * it schedules. windows, assertCorners and nameOf are also used by MainActivityTest. That is why
 * they are static and why windows fetches the application itself instead of using the fields.
 */
package com.brisania.cornified;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenServiceTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the same prefs file name as MainActivity's, so values put here are the ones the
     * service reads.
     */
    SharedPreferences prefs = app.getSharedPreferences("Corner", Context.MODE_PRIVATE);

    /** The overlay windows, leaving out any activity's. */
    static List<View> windows() {
        List<View> windows = new ArrayList<>();
        // Only overlay-type windows count, because an activity set up in the same test adds its
        // own window, which must be ignored.
        for (View window : ((ShadowWindowManagerImpl) shadowOf((WindowManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)
                windows.add(window);
        return windows;
    }

    /** Checks the one overlay window's corners: top left, top right, bottom left, bottom right. */
    static void assertCorners(boolean[] shown, int size, float opacity, int color) {
        // Exactly one overlay window is expected; a second one added without removing the first
        // would fail here.
        assertEquals(1, windows().size());
        int[] ids = {R.id.top_left, R.id.top_right, R.id.bottom_left, R.id.bottom_right};
        for (int i = 0; i < 4; i++) {
            ImageView corner = (ImageView) windows().get(0).findViewById(ids[i]);
            // Hidden corners must be INVISIBLE rather than GONE.
            assertEquals(shown[i] ? View.VISIBLE : View.INVISIBLE, corner.getVisibility());
            // Width is compared with the raw size value, so size 40 must give width 40 with no
            // unit conversion.
            assertEquals(size, corner.getLayoutParams().width);
            assertEquals(opacity, corner.getAlpha(), 0.001f);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), corner.getColorFilter());
        }
    }

    static String nameOf(Intent intent) {
        // This works only for explicit intents; an implicit one has a null component and throws.
        return intent.getComponent().getClassName();
    }

    @Test
    public void overlayShowsTheChosenCorners() {
        prefs.edit().putBoolean("top_left", true).putBoolean("bottom_right", true)
                .putInt("size", 40).putFloat("opacity", 0.5f).apply();
        ScreenService service = Robolectric.buildService(ScreenService.class).create().get();
        // START_STICKY is expected, so the system recreates the service after killing it.
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 1));
        assertCorners(new boolean[]{true, false, false, true}, 40, 0.5f, Color.BLACK);
        // Creating the service must itself set "status" true, which MainActivity reads to know the
        // overlay runs.
        assertTrue(prefs.getBoolean("status", false));
    }

    @Test
    public void destroyRemovesTheOverlay() {
        Robolectric.buildService(ScreenService.class).create().destroy();
        assertTrue(windows().isEmpty());
        // Reading with a default of true means the check fails unless the service actually wrote
        // false.
        assertFalse(prefs.getBoolean("status", true));
    }

    @Test
    public void bootStartsTheOverlay() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is queued on the main looper, and idling it runs the boot receiver, which
        // must start the service.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ScreenService.class.getName(), nameOf(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void taskRemovedSchedulesOneRestart() {
        ScreenService service = Robolectric.buildService(ScreenService.class).create().get();
        service.onTaskRemoved(new Intent());
        // As with destroy, removing the task must mark the overlay stopped.
        assertFalse(prefs.getBoolean("status", true));
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarms.get(0).type);
        // Robolectric's clock does not advance during the test, so the trigger time must be
        // exactly 5000 ms after the current elapsed time.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarms.get(0).triggerAtTime);
        // The alarm must start ScreenService directly through a service PendingIntent rather than
        // through an activity or broadcast.
        assertTrue(shadowOf(alarms.get(0).operation).isServiceIntent());
        assertEquals(ScreenService.class.getName(), nameOf(shadowOf(alarms.get(0).operation).getSavedIntent()));
    }
}
