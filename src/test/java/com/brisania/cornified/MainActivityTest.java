/*
 * Robolectric tests that drive MainActivity's controls and check which service or activity it
 * starts or stops. Each test gets a freshly set-up activity and its "Corner" prefs. To mark the
 * overlay as running, a test writes "status" true itself. Where an overlay must be checked, the
 * test builds ScreenService by hand and uses ScreenServiceTest's assertCorners.
 */
package com.brisania.cornified;

import static com.brisania.cornified.ScreenServiceTest.assertCorners;
import static com.brisania.cornified.ScreenServiceTest.nameOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    SharedPreferences prefs = activity.prefs;
    String service = ScreenService.class.getName();

    void clickButton() {
        activity.findViewById(R.id.button).performClick();
    }

    @Test
    public void startShowsTheChosenCorners() {
        // Granting overlay permission makes the click start the service instead of opening the
        // settings page.
        ShadowSettings.setCanDrawOverlays(true);
        activity.findViewById(R.id.top_right).performClick();
        activity.findViewById(R.id.bottom_left).performClick();
        // Setting progress in code still saves through onProgressChanged, and nothing restarts
        // because no overlay runs.
        activity.size.setProgress(40);
        activity.opacity.setProgress(50);
        clickButton();
        Intent started = shadowOf(activity).getNextStartedService();
        // The started intent is only recorded, so the service is created from it here to read the
        // saved prefs.
        Robolectric.buildService(ScreenService.class, started).create();
        // Page 0 gives black; the corners, size 40 and opacity 50 / 100 = 0.5 come from the steps
        // above.
        assertCorners(new boolean[]{false, true, true, false}, 40, 0.5f, Color.BLACK);
    }

    @Test
    public void missingPermissionOpensItsSettings() {
        // Overlay permission is left unset here, so the click must open its settings page and
        // start no service.
        clickButton();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:com.brisania.cornified", opened.getDataString());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void clickWhileRunningStops() {
        prefs.edit().putBoolean("status", true).apply();
        clickButton();
        assertEquals(service, nameOf(shadowOf(activity).getNextStoppedService()));
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void changeWhileRunningRestarts() {
        prefs.edit().putBoolean("status", true).apply();
        // A box click restarts the overlay at once, unlike the seek bars, which wait for the touch
        // to end.
        activity.findViewById(R.id.top_left).performClick();
        assertEquals(service, nameOf(shadowOf(activity).getNextStoppedService()));
        assertEquals(service, nameOf(shadowOf(activity).getNextStartedService()));
    }

    @Test
    public void pageClickSavesTheColourOnlyWhileRunning() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // Item 1 is red. The first click comes while "status" is unset, so the test expects only a
        // toast and no saved colour.
        pager.setCurrentItem(1, false);
        pager.getChildAt(0).performClick();
        assertEquals("Click On Button", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("color"));

        prefs.edit().putBoolean("status", true).apply();
        pager.getChildAt(0).performClick();
        assertEquals(1, prefs.getInt("color", 0));
        assertEquals(service, nameOf(shadowOf(activity).getNextStoppedService()));
        assertEquals(service, nameOf(shadowOf(activity).getNextStartedService()));
        // A fresh service sees the saved index 1, so red, with no corners and the default size 25
        // and opacity 1.
        Robolectric.buildService(ScreenService.class).create();
        assertCorners(new boolean[4], 25, 1.0f, Color.RED);
    }
}
