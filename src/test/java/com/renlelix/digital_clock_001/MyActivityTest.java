/*
 * Drives MyActivity under Robolectric with Joda time frozen, and checks which digit drawables the
 * clock, date, year and battery ImageViews show. Each test first writes preferences or posts a
 * sticky battery broadcast, then starts the activity. refresh pauses and resumes it, so the
 * activity reads changed settings or a moved clock again. shown turns each ImageView's drawable
 * back into the resource id it was created from, so the expected values are digit drawables.
 */
package com.renlelix.digital_clock_001;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {
    /**
     * View ids in on-screen order, which the expected arrays follow; for 23:07:45, CLOCK reads
     * 2,3,0,7,4,5.
     */
    private static final int[] CLOCK = {R.id.hour1, R.id.hour2, R.id.minute1, R.id.minute2, R.id.second1, R.id.second2};
    private static final int[] DATE = {R.id.day1, R.id.day2, R.id.month1, R.id.month2};
    private static final int[] YEAR = {R.id.year1, R.id.year2, R.id.year3, R.id.year4};
    private static final int[] BATTERY = {R.id.en1view, R.id.en2view, R.id.en3view};

    private ActivityController<MyActivity> controller;

    @Before
    public void fixTime() {
        at(new DateTime(2026, 3, 7, 23, 7, 45));
    }

    @After
    public void freeTime() {
        // Restores the system clock so the frozen time does not carry into later tests in the same
        // JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private static void at(DateTime time) {
        // Every Joda read of the current time returns this instant until the next call or
        // freeTime.
        DateTimeUtils.setCurrentMillisFixed(time.getMillis());
    }

    private static void setPref(String key, String value) {
        // commit writes synchronously rather than in the background like apply, so the value is
        // stored before start or refresh reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString(key, value).commit();
    }

    private static void battery(int level, int status) {
        // Because the broadcast is sticky, an activity started later still gets the last values
        // when it registers; idling the looper delivers it to receivers already registered. Status
        // 2 and 3 are BatteryManager's charging and discharging codes.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("status", status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MyActivity start() {
        // setup runs create, start and resume, so the views are filled before any assertion reads
        // them.
        controller = Robolectric.buildActivity(MyActivity.class).setup();
        return controller.get();
    }

    private MyActivity refresh() {
        // Pausing and resuming without recreating the activity is enough to pick up new
        // preferences and time, as the tests below rely on.
        return controller.pause().resume().get();
    }

    private static int resId(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static int[] shown(Activity activity, int... ids) {
        int[] res = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            res[i] = resId(((ImageView) activity.findViewById(ids[i])).getDrawable());
        }
        return res;
    }

    @Test
    public void startShowsTimeDateAndYearAndKeepsScreenOn() {
        MyActivity activity = start();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertArrayEquals(new int[]{R.drawable.digit_2, R.drawable.digit_3, R.drawable.digit_0, R.drawable.digit_7,
                R.drawable.digit_4, R.drawable.digit_5}, shown(activity, CLOCK));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.second1).getVisibility());
        // The default order is day then month, so 7 March gives 0,7,0,3.
        assertArrayEquals(new int[]{R.drawable.sdigit_0, R.drawable.sdigit_7, R.drawable.sdigit_0, R.drawable.sdigit_3},
                shown(activity, DATE));
        assertArrayEquals(new int[]{R.drawable.sdigit_2, R.drawable.sdigit_0, R.drawable.sdigit_2, R.drawable.sdigit_6},
                shown(activity, YEAR));
    }

    @Test
    public void yearFrom2100ShowsBlankTensDigit() {
        at(new DateTime(2100, 1, 1, 0, 0, 0));
        // For 2100 the third year view shows sempty_digit rather than a 0, while the last view
        // still shows 0.
        assertArrayEquals(new int[]{R.drawable.sdigit_2, R.drawable.sdigit_0, R.drawable.sempty_digit, R.drawable.sdigit_0},
                shown(start(), YEAR));
    }

    @Test
    @Config(qualifiers = "land")
    public void timeTypeTwoHidesSecondsAndPadsClockInLandscape() {
        setPref("timeType", "2");
        MyActivity activity = start();
        assertEquals(View.GONE, activity.findViewById(R.id.second1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.second2).getVisibility());
        View clock = activity.findViewById(R.id.clock_Layout);
        // Once the seconds are gone in landscape, the clock layout is expected to have 120 px
        // padding on each side.
        assertEquals(120, clock.getPaddingLeft());
        assertEquals(120, clock.getPaddingRight());
    }

    @Test
    public void dateTypeTwoShowsMonthThenDay() {
        setPref("dateType", "2");
        assertArrayEquals(new int[]{R.drawable.sdigit_0, R.drawable.sdigit_3, R.drawable.sdigit_0, R.drawable.sdigit_7},
                shown(start(), DATE));
    }

    @Test
    public void unrecognisedTimeAndDateTypesLeaveViewsAsTheyWere() {
        // Seconds are hidden first, so the later GONE check proves that an unknown timeType leaves
        // visibility untouched.
        setPref("timeType", "2");
        start();
        setPref("timeType", "9");
        setPref("dateType", "9");
        // With 25 December, a known dateType would show 2,5,1,2; the date views must keep 0,7,0,3,
        // while hour1 still changes to 1 for 10:30.
        at(new DateTime(2026, 12, 25, 10, 30, 0));
        MyActivity activity = refresh();
        assertEquals(R.drawable.digit_1, shown(activity, R.id.hour1)[0]);
        assertEquals(View.GONE, activity.findViewById(R.id.second1).getVisibility());
        assertArrayEquals(new int[]{R.drawable.sdigit_0, R.drawable.sdigit_7, R.drawable.sdigit_0, R.drawable.sdigit_3},
                shown(activity, DATE));
    }

    private void assertBackgrounds(int hex, int squares, int wood) {
        // One start followed by a refresh per value checks each background change on a live
        // activity, not only at creation.
        start();
        setPref("backgroundType", "1");
        assertEquals(Color.BLACK, ((ColorDrawable) refresh().findViewById(R.id.mainLayout).getBackground()).getColor());
        int[] drawables = {hex, squares, wood};
        for (int i = 0; i < drawables.length; i++) {
            // Values 2, 3 and 4 map to hex, squares and wood in that order; values 1 and 5 give
            // plain colours instead.
            setPref("backgroundType", String.valueOf(i + 2));
            assertEquals(drawables[i], resId(refresh().findViewById(R.id.mainLayout).getBackground()));
        }
        setPref("backgroundType", "5");
        assertEquals(0xFF222222, ((ColorDrawable) refresh().findViewById(R.id.mainLayout).getBackground()).getColor());
    }

    @Test
    public void backgroundTypesInPortrait() {
        assertBackgrounds(R.drawable.hex_background, R.drawable.sq_background, R.drawable.wood_background);
    }

    @Test
    @Config(qualifiers = "land")
    public void backgroundTypesInLandscape() {
        assertBackgrounds(R.drawable.hex_background_land, R.drawable.sq_background_land, R.drawable.wood_background_land);
    }

    @Test
    public void batteryShowsLevelAndPulsesWhileCharging() {
        // Level 100 while discharging shows 1,0,0, and the energia view has no pulse.
        battery(100, 3);
        MyActivity activity = start();
        assertArrayEquals(new int[]{R.drawable.sdigit_1, R.drawable.sdigit_0, R.drawable.sdigit_0}, shown(activity, BATTERY));
        assertNull(activity.findViewById(R.id.energia).getAnimation());
        // 47 while charging is padded to 0,4,7; the registered receiver updates the same activity
        // without a refresh.
        battery(47, 2);
        assertArrayEquals(new int[]{R.drawable.sdigit_0, R.drawable.sdigit_4, R.drawable.sdigit_7}, shown(activity, BATTERY));
        assertNotNull(activity.findViewById(R.id.energia).getAnimation());
    }

    @Test
    public void lowBatteryBlinksUntilCharging() {
        // At 5 percent and discharging, all three digits must blink; the same level while charging
        // stops them.
        battery(5, 3);
        MyActivity activity = start();
        for (int id : BATTERY) {
            assertNotNull(activity.findViewById(id).getAnimation());
        }
        battery(5, 2);
        for (int id : BATTERY) {
            assertNull(activity.findViewById(id).getAnimation());
        }
    }

    @Test
    public void tickAndSecondThreadRefreshUntilStoppedAndDestroyed() throws InterruptedException {
        MyActivity activity = start();
        // The minute moves to 08; only the tick broadcast, delivered by idling the looper, can
        // have redrawn it here.
        at(new DateTime(2026, 3, 7, 23, 8, 0));
        activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.digit_8, shown(activity, R.id.minute2)[0]);

        at(new DateTime(2026, 3, 7, 23, 9, 0));
        // A real sleep gives refreshThread time to run outside the looper; idling then runs what
        // it queued on the main looper, so 23:09 shows without a tick.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.digit_9, shown(activity, R.id.minute2)[0]);

        // Stop must drop the tick receiver but keep the battery receiver, which only destroy
        // removes.
        controller.pause().stop();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        controller.destroy();
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        // Destroy must also end refreshThread; join waits up to 2 s before the check.
        activity.refreshThread.join(2000);
        assertFalse(activity.refreshThread.isAlive());
    }

    @Test
    public void storeButtonOpensTheStorePage() {
        MyActivity activity = start();
        // Robolectric records the started intent instead of launching anything, so its action and
        // data can be inspected.
        activity.findViewById(R.id.startSetDialog).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://play.google.com/store/apps/developer?id=Sample+Studio", intent.getDataString());
    }

    @Test
    public void settingsButtonOpensSettingsWhoseChoiceShowsAtNextRefresh() {
        MyActivity activity = start();
        activity.findViewById(R.id.btnSettings).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferencesScreen.class.getName(), intent.getComponent().getClassName());

        // The settings activity is built from the captured intent, so its fragment writes to the
        // same default preferences that MyActivity reads.
        PreferencesScreen screen = Robolectric.buildActivity(PreferencesScreen.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) screen.getFragmentManager().findFragmentById(android.R.id.content);
        ((ListPreference) fragment.findPreference("timeType")).setValue("2");

        // ListPreference.setValue persists the choice, so a pause and resume alone hides the
        // seconds.
        assertEquals(View.GONE, refresh().findViewById(R.id.second1).getVisibility());
    }

    @Test
    public void adBannerIsInflatedAndLoaded() {
        // The stub AdView gets a background only in loadAd, so a non-null background shows the
        // activity requested an ad.
        View ad = start().findViewById(R.id.adView);
        assertTrue(ad instanceof AdView);
        assertNotNull(ad.getBackground());
    }
}
