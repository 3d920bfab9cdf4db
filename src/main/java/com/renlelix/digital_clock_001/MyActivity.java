/*
 * Shows a full-screen digital clock that draws each digit of the time, date, year and battery
 * level as an image resource. onCreate looks up the digit views, registers a battery receiver and
 * starts a background thread that posts setTime to the UI thread every second. onStart also
 * registers a minute-tick receiver that calls setTime, and onStart and onResume repaint at once.
 * setTime rereads the shared preferences on every call, so changes made in the preferences screen
 * appear on the next refresh. onDestroy unregisters the battery receiver and interrupts the
 * refresh thread.
 */
package com.renlelix.digital_clock_001;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.joda.time.DateTime;

public class MyActivity extends Activity {
    SharedPreferences sp;
    /**
     * Digit views with one image per decimal digit: four for the year, then two each for month,
     * day, hour, minute and second.
     */
    ImageView y1view, y2view, y3view, y4view;
    ImageView mo1view, mo2view;
    ImageView d1view, d2view;
    ImageView h1view, h2view;
    ImageView m1view, m2view;
    ImageView s1view, s2view;
    /**
     * en1view to en3view show the battery level as hundreds, tens and units digits; energy is the
     * indicator that pulses while charging.
     */
    ImageView en1view, en2view, en3view;
    ImageView energy;
    /**
     * Last battery status read by mBatInfoReceiver, compared with
     * BatteryManager.BATTERY_STATUS_CHARGING.
     */
    int deviceStatus;
    RelativeLayout mainLayout;
    LinearLayout clock_Layout;

    Button logo;
    Button settings;

    /**
     * Registered in onStart and unregistered in onStop, so minute ticks only arrive between those
     * two calls.
     */
    TickReceiver receiver;
    IntentFilter filter;
    /**
     * Started by updateTimeEverySecond and interrupted in onDestroy.
     */
    Thread refreshThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Keeps the display on for as long as this window is shown, so the clock stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        logo = (Button) findViewById(R.id.startSetDialog);
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the store link to whichever app handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://play.google.com/store/apps/developer?id=Sample+Studio"));
                startActivity(i);
            }
        });
        settings = (Button) findViewById(R.id.btnSettings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the settings screen; setTime picks up its changes because it rereads the
                // preferences each time it runs.
                Intent i = new Intent(MyActivity.this, PreferencesScreen.class);
                startActivity(i);
            }
        });

        y1view = (ImageView) findViewById(R.id.year1);
        y2view = (ImageView) findViewById(R.id.year2);
        y3view = (ImageView) findViewById(R.id.year3);
        y4view = (ImageView) findViewById(R.id.year4);

        mo1view = (ImageView) findViewById(R.id.month1);
        mo2view = (ImageView) findViewById(R.id.month2);

        d1view = (ImageView) findViewById(R.id.day1);
        d2view = (ImageView) findViewById(R.id.day2);

        h1view = (ImageView) findViewById(R.id.hour1);
        h2view = (ImageView) findViewById(R.id.hour2);

        m1view = (ImageView) findViewById(R.id.minute1);
        m2view = (ImageView) findViewById(R.id.minute2);

        s1view = (ImageView) findViewById(R.id.second1);
        s2view = (ImageView) findViewById(R.id.second2);
        en1view = (ImageView) findViewById(R.id.en1view);
        en2view = (ImageView) findViewById(R.id.en2view);
        en3view = (ImageView) findViewById(R.id.en3view);

        energy = (ImageView) findViewById(R.id.energia);

        clock_Layout = (LinearLayout) findViewById(R.id.clock_Layout);

        // ACTION_BATTERY_CHANGED is sticky, so onReceive runs straight away with the current
        // battery state. It paints energia and en1view to en3view, so it comes after they are
        // found. This receiver stays registered until onDestroy, unlike the minute-tick receiver.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.
                ACTION_BATTERY_CHANGED));

        // onStart registers these two, so both must exist before the first onStart, which follows
        // onCreate.
        receiver = new TickReceiver();
        filter = new IntentFilter(Intent.ACTION_TIME_TICK);

        // The thread waits a second before its first refresh; onStart and onResume paint the clock
        // immediately instead.
        updateTimeEverySecond();
    }

    // Refreshes the clock on the UI thread once per second.
    void updateTimeEverySecond() {

        // The loop ends only when this thread is interrupted, which onDestroy does.
        refreshThread = new Thread() {

            public void run() {
                try {
                    while (!this.isInterrupted()) {
                        // An interrupt during the sleep throws InterruptedException, which the
                        // empty catch absorbs, so run() returns and the thread ends.
                        Thread.sleep(1000);

                        // setTime changes views, so it is posted to the UI thread rather than run
                        // on this worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setTime();
                            }
                        });
                    }
                } catch (InterruptedException e) {

                }
            }
        };
        refreshThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paints first, then registers the tick receiver; onStop unregisters it, keeping each
        // onStart and onStop pair balanced.
        setTime();
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(receiver);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Repaints when the activity returns to the foreground, for example after leaving the
        // settings screen.
        setTime();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Each preference is a string code defaulting to "1"; a code not matched below leaves the
     * affected views as they were.
     */
    private void setTime() {
        setBrightness();
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        int orientation = getResources().getConfiguration().orientation;

        // "1" shows the seconds digits; "2" hides them and, in landscape, pads the clock 120
        // pixels on the left and right.
        String timeType = sp.getString("timeType", "1");

        if (timeType.equals("1")) {
            s1view.setVisibility(View.VISIBLE);
            s2view.setVisibility(View.VISIBLE);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                clock_Layout.setPadding(0, 0, 0, 0);
            } else {
                clock_Layout.setPadding(0, 0, 0, 0);
            }
        }

        if (timeType.equals("2")) {
            s1view.setVisibility(View.GONE);
            s2view.setVisibility(View.GONE);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                clock_Layout.setPadding(0, 0, 0, 0);
            } else clock_Layout.setPadding(120, 0, 120, 0);
        }

        // "1" puts the day in the d views and the month in the mo views; "2" swaps them. For day 7
        // and month 11, "1" shows 0 7 then 1 1, and "2" shows 1 1 then 0 7.
        String dateType = sp.getString("dateType", "1");
        if (dateType.equals("1")) {
            DateTime rightNow = new DateTime();
            int day = rightNow.getDayOfMonth();
            int month = rightNow.getMonthOfYear();
            // Tens digit by integer division, units as the value minus ten times the tens digit;
            // day 25 gives 2 and 5.
            int d1 = day / 10;
            int mo1 = month / 10;
            d1view.setImageResource(numToResSmall(d1));
            d2view.setImageResource(numToResSmall(day - 10 * d1));
            mo1view.setImageResource(numToResSmall(mo1));
            mo2view.setImageResource(numToResSmall(month - 10 * mo1));
        } else if (dateType.equals("2")) {
            DateTime rightNow = new DateTime();
            int month = rightNow.getMonthOfYear();
            int day = rightNow.getDayOfMonth();
            int d1 = rightNow.getDayOfMonth() / 10;
            int mo1 = rightNow.getMonthOfYear() / 10;
            d1view.setImageResource(numToResSmall(mo1));
            d2view.setImageResource(numToResSmall(month - 10 * mo1));
            mo1view.setImageResource(numToResSmall(d1));
            mo2view.setImageResource(numToResSmall(day - 10 * d1));
        }

        // "1" is black, "2" to "4" pick a drawable by portrait or landscape orientation, and "5"
        // is dark grey; any other orientation value leaves the background unchanged.
        String backgroundType = sp.getString("backgroundType", "1");
        // Looked up again on every call rather than kept from onCreate.
        mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
        if (backgroundType.equals("1")) {
            mainLayout.setBackgroundColor(Color.BLACK);
        } else if (backgroundType.equals("2")) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mainLayout.setBackgroundResource(R.drawable.hex_background);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainLayout.setBackgroundResource(R.drawable.hex_background_land);
            }

        } else if (backgroundType.equals("3")) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mainLayout.setBackgroundResource(R.drawable.sq_background);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainLayout.setBackgroundResource(R.drawable.sq_background_land);
            }

        } else if (backgroundType.equals("4")) {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mainLayout.setBackgroundResource(R.drawable.wood_background);
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mainLayout.setBackgroundResource(R.drawable.wood_background_land);
            }

        } else if (backgroundType.equals("5")) {
            mainLayout.setBackgroundColor(Color.parseColor("#222222"));
        }

        // getHourOfDay runs from 0 to 23, so the clock always shows 24-hour time. At 09:05:42 the
        // digits are 0 9, 0 5 and 4 2.
        DateTime rightNow = new DateTime();
        int hour = rightNow.getHourOfDay();
        int minute = rightNow.getMinuteOfHour();
        int second = rightNow.getSecondOfMinute();
        int year = rightNow.getYear();
        int h1 = hour / 10;
        int m1 = minute / 10;
        int s1 = second / 10;
        // The year is drawn as a fixed "2" and "0" followed by the two digits of year minus 2000;
        // a difference of 37 gives 3 and 7.
        int y = year - 2000;
        int y1 = y / 10;


        h1view.setImageResource(numToRes(h1));
        h2view.setImageResource(numToRes(hour - 10 * h1));

        m1view.setImageResource(numToRes(m1));
        m2view.setImageResource(numToRes(minute - 10 * m1));

        s1view.setImageResource(numToRes(s1));
        s2view.setImageResource(numToRes(second - 10 * s1));

        y1view.setImageResource(numToResSmall(2));
        y2view.setImageResource(numToResSmall(0));
        y3view.setImageResource(numToResSmall(y1));
        y4view.setImageResource(numToResSmall(y - 10 * y1));
    }

    @Override
    public void onDestroy() {
        try {
            // Unregisters the battery receiver here because onCreate registered it; any exception
            // is swallowed so the thread below is still interrupted.
            if (mBatInfoReceiver != null) {
                unregisterReceiver(mBatInfoReceiver);
            }
        } catch (Exception e) {
        }
        // Ends the refresh loop so the thread no longer posts setTime once the activity is gone.
        refreshThread.interrupt();
        super.onDestroy();
    }

    /**
     * Maps 0 to 9 to the large digit drawables; any other value, negative or 10 and above, gives
     * empty_digit.
     */
    private int numToRes(int resnum) {
        switch (resnum) {
            case 1:
                return R.drawable.digit_1;
            case 2:
                return R.drawable.digit_2;
            case 3:
                return R.drawable.digit_3;
            case 4:
                return R.drawable.digit_4;
            case 5:
                return R.drawable.digit_5;
            case 6:
                return R.drawable.digit_6;
            case 7:
                return R.drawable.digit_7;
            case 8:
                return R.drawable.digit_8;
            case 9:
                return R.drawable.digit_9;
            case 0:
                return R.drawable.digit_0;
            default:
                return R.drawable.empty_digit;
        }
    }

    /**
     * Same mapping as numToRes but returns the small digit drawables, falling back to
     * sempty_digit.
     */
    private int numToResSmall(int resnum) {
        switch (resnum) {
            case 1:
                return R.drawable.sdigit_1;
            case 2:
                return R.drawable.sdigit_2;
            case 3:
                return R.drawable.sdigit_3;
            case 4:
                return R.drawable.sdigit_4;
            case 5:
                return R.drawable.sdigit_5;
            case 6:
                return R.drawable.sdigit_6;
            case 7:
                return R.drawable.sdigit_7;
            case 8:
                return R.drawable.sdigit_8;
            case 9:
                return R.drawable.sdigit_9;
            case 0:
                return R.drawable.sdigit_0;
            default:
                return R.drawable.sempty_digit;
        }
    }

    /**
     * Both animations fade alpha from 1 to 0 and back without end: anim, at 500 ms, blinks the
     * low-battery digits, and anim2, at 2000 ms, pulses the charging icon. New instances are built
     * on each broadcast.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setRepeatCount(Animation.INFINITE);
            anim.setRepeatMode(Animation.REVERSE);

            Animation anim2 = new AlphaAnimation(1.0f, 0.0f);
            anim2.setDuration(2000);
            anim2.setInterpolator(new LinearInterpolator());
            anim2.setRepeatCount(Animation.INFINITE);
            anim2.setRepeatMode(Animation.REVERSE);

            // A missing status extra gives -1, which is treated as not charging.
            deviceStatus = intent.getIntExtra("status", -1);
            if (deviceStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                energy.startAnimation(anim2);
            } else {
                energy.clearAnimation();
            }

            // A missing level extra gives 0. Level 100 shows 1 0 0; below 100 a leading 0 is
            // added, so 47 shows 0 4 7.
            int level = intent.getIntExtra("level", 0);
            if (level == 100) {
                en1view.setImageResource(numToResSmall(1));
                en2view.setImageResource(numToResSmall(0));
                en3view.setImageResource(numToResSmall(0));
            } else if (level < 100) {
                int l1 = level / 10;
                en1view.setImageResource(numToResSmall(0));
                en2view.setImageResource(numToResSmall(l1));
                en3view.setImageResource(numToResSmall(level - 10 * l1));
            }

            // At 10 or less the level digits blink while not charging and stop blinking once
            // charging.
            if (level <= 10 && deviceStatus != BatteryManager.BATTERY_STATUS_CHARGING) {
                en1view.startAnimation(anim);
                en2view.startAnimation(anim);
                en3view.startAnimation(anim);
            } else if (level <= 10 && deviceStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                en1view.clearAnimation();
                en2view.clearAnimation();
                en3view.clearAnimation();
            }
        }
    };

    /**
     * Receives ACTION_TIME_TICK, which the system sends once a minute while it is registered, and
     * repaints through setTime.
     */
    public class TickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            setTime();
        }
    }

    /**
     * Called first by setTime on every refresh.
     */
    public void setBrightness() {
    }
}
