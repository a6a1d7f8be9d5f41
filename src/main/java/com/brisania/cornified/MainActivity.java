/*
 * Shows the settings screen for the corner overlay and turns the overlay on or off. onCreate loads
 * every control from the "Corner" prefs before it attaches the listeners, and the listeners then
 * write each change straight back under the same keys that ScreenService reads when it starts. The
 * "status" key tells whether the overlay runs. When it is true the button stops the overlay;
 * otherwise the button starts it if overlay permission is granted, or opens the permission screen
 * if not. Corner, size and opacity changes reach a running overlay through restart.
 */
package com.brisania.cornified;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

/**
 * Launcher: picks the colour page, the corners, the size and the opacity, and starts or stops
 * ScreenService. Each change is saved in the "Corner" prefs at once.
 */
public class MainActivity extends Activity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    SharedPreferences prefs;
    /**
     * Page i of the pager uses colors[i], and the saved "color" key is that index, so a saved 1
     * means red.
     */
    int[] colors = {R.color.black, R.color.red, R.color.green, R.color.yellow, R.color.blue};
    int[] images = {R.drawable.corner, R.drawable.corner, R.drawable.corner, R.drawable.corner, R.drawable.corner};
    // Each box's id name is its corner's key.
    int[] boxes = {R.id.top_left, R.id.top_right, R.id.bottom_left, R.id.bottom_right};
    SeekBar size, opacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("Corner", Context.MODE_PRIVATE);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(new Custom_Adapter(this, colors, images, viewPager));
        // The default 0 selects the first page, black, when no colour has been saved yet.
        viewPager.setCurrentItem(prefs.getInt("color", 0));

        for (int id : boxes) {
            CheckBox box = (CheckBox) findViewById(id);
            box.setChecked(prefs.getBoolean(getResources().getResourceEntryName(id), false));
            // The listener is attached only after the saved state is set, so loading the screen
            // neither writes prefs nor restarts the overlay.
            box.setOnCheckedChangeListener(this);
        }
        size = (SeekBar) findViewById(R.id.size);
        size.setProgress(prefs.getInt("size", 25));
        size.setOnSeekBarChangeListener(this);
        opacity = (SeekBar) findViewById(R.id.opacity);
        // Opacity is kept as a float from 0 to 1; with a max of 100, a saved 0.5 becomes progress
        // round(0.5 * 100) = 50.
        opacity.setProgress(Math.round(prefs.getFloat("opacity", 1.0f) * opacity.getMax()));
        opacity.setOnSeekBarChangeListener(this);
        findViewById(R.id.button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent service = new Intent(this, ScreenService.class);
        // A missing "status" counts as stopped, so a first click tries to start the overlay.
        if (prefs.getBoolean("status", false))
            stopService(service);
        else if (Settings.canDrawOverlays(this))
            startService(service);
        else
            // ScreenService's addView throws without this permission.
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())));
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        prefs.edit().putBoolean(getResources().getResourceEntryName(box.getId()), checked).apply();
        restart();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every step is saved, but restart waits for onStopTrackingTouch, so a drag restarts the
        // overlay once rather than at each step. Opacity divides as a float, so progress 50 of 100
        // stores 0.5 instead of integer 0.
        if (seekBar == size)
            prefs.edit().putInt("size", progress).apply();
        else
            prefs.edit().putFloat("opacity", (float) progress / seekBar.getMax()).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        restart();
    }

    // ScreenService reads the prefs only in onCreate, so a running overlay is stopped and started.
    void restart() {
        // When stopped this does nothing, because the saved values are read at the next start
        // anyway.
        if (prefs.getBoolean("status", false)) {
            stopService(new Intent(this, ScreenService.class));
            startService(new Intent(this, ScreenService.class));
        }
    }
}
