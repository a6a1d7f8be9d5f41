/*
 * Draws a full-screen, untouchable overlay window with four corner images, styled from the
 * "Corner" preferences: colour index, size, opacity and which corners show. onCreate builds and
 * adds the overlay and sets "status" to true. onDestroy and onTaskRemoved set it back to false,
 * and onDestroy also removes the overlay. Settings are read only in onCreate, so a change takes
 * effect only after the service is destroyed and created again. When the app's task is removed, an
 * alarm starts the service again.
 */
package com.brisania.cornified;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenService extends Service {
    SharedPreferences prefs;
    int color = 0;
    /**
     * The saved "color" index must stay in 0 to 4, the range of this array.
     */
    int[] colors = {Color.BLACK, Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE};
    float opacity;
    Timer mTimer;
    GradientDrawable gd;
    WindowManager.LayoutParams params;
    /**
     * Corner side length in pixels; without a saved value it is 25, which gives 25x25 corners.
     */
    int img_size;

    boolean status;

    private WindowManager mWindowManager;
    private View screenView_img;
    private ImageView top_left, top_right, bottom_left, bottom_right;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        prefs = getSharedPreferences("Corner", Context.MODE_PRIVATE);
        // On a first start, onCreate runs first and has already set "status" to true, so this
        // branch is normally taken.
        status = prefs.getBoolean("status", false);

        if (status) {
            // Any earlier timer is cancelled so repeated starts leave only one timer, which fires
            // every 1000 ms from now.
            if (mTimer != null)
                mTimer.cancel();
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {}
            }, 0, 1000);
        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefs = getSharedPreferences("Corner", Context.MODE_PRIVATE);

        img_size = prefs.getInt("size", 25);
        // The saved page index picks the colour from colors; page 0, black, by default.
        color = colors[prefs.getInt("color", 0)];

        // The theme is set before inflating so the layout resolves against it.
        setTheme(R.style.MyTheme);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The view is inflated without a parent because it goes straight to the window manager.
        screenView_img = LayoutInflater.from(this).inflate(R.layout.screen_view_img, null);

        int LAYOUT_FLAG;
        // From Android O onward, app overlays must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window is not focusable and not touchable, so input passes to the apps beneath it,
        // and TRANSLUCENT lets the uncovered area show through.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        top_left = (ImageView) screenView_img.findViewById(R.id.top_left);
        top_right = (ImageView) screenView_img.findViewById(R.id.top_right);
        bottom_left = (ImageView) screenView_img.findViewById(R.id.bottom_left);
        bottom_right = (ImageView) screenView_img.findViewById(R.id.bottom_right);

        top_left.setColorFilter(color);
        top_right.setColorFilter(color);
        bottom_left.setColorFilter(color);
        bottom_right.setColorFilter(color);


        // One square size object is shared by all four corners.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(img_size, img_size);
        top_right.setLayoutParams(layoutParams);
        top_left.setLayoutParams(layoutParams);
        bottom_right.setLayoutParams(layoutParams);
        bottom_left.setLayoutParams(layoutParams);

        // Alpha runs from 0 (transparent) to 1, and is fully opaque when nothing is saved.
        opacity = prefs.getFloat("opacity", 1.0f);
        top_right.setAlpha(opacity);
        top_left.setAlpha(opacity);
        bottom_right.setAlpha(opacity);
        bottom_left.setAlpha(opacity);

        // INVISIBLE still keeps the corner's space, so hiding one corner does not move the others.
        if (prefs.getBoolean("top_left", false))
            top_left.setVisibility(View.VISIBLE);
        else
            top_left.setVisibility(View.INVISIBLE);
        if (prefs.getBoolean("top_right", false))
            top_right.setVisibility(View.VISIBLE);
        else
            top_right.setVisibility(View.INVISIBLE);
        if (prefs.getBoolean("bottom_left", false))
            bottom_left.setVisibility(View.VISIBLE);
        else
            bottom_left.setVisibility(View.INVISIBLE);
        if (prefs.getBoolean("bottom_right", false))
            bottom_right.setVisibility(View.VISIBLE);
        else
            bottom_right.setVisibility(View.INVISIBLE);

        // Adding the window needs the draw-over-other-apps permission.
        mWindowManager.addView(screenView_img, params);
        SharedPreferences.Editor editor = getSharedPreferences("Corner", Context.MODE_PRIVATE).edit();
        // Custom_Adapter checks this flag before it saves a colour and restarts the service.
        editor.putBoolean("status", true);
        editor.apply();
    }

    @Override
    public void onDestroy() {
        SharedPreferences.Editor editor = getSharedPreferences("Corner", Context.MODE_PRIVATE).edit();
        editor.putBoolean("status", false);
        editor.apply();
        super.onDestroy();
        if (mTimer != null)
            mTimer.cancel();
        // The overlay must be removed here, or its window would outlive the service.
        if (screenView_img != null)
            mWindowManager.removeView(screenView_img);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SharedPreferences.Editor editor = getSharedPreferences("Corner", Context.MODE_PRIVATE).edit();
        editor.putBoolean("status", false);
        editor.apply();
        Intent restartService = new Intent(getApplicationContext(), ScreenService.class);
        // FLAG_ONE_SHOT lets this pending intent start the service only once.
        PendingIntent restartServicePI = PendingIntent.getService(
                this, 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        // Restart the service about five seconds after the task is removed
        AlarmManager alarmService = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and can wake the device
        // to deliver the alarm.
        alarmService.set(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 5000, restartServicePI);
        super.onTaskRemoved(restartService);
    }
}
