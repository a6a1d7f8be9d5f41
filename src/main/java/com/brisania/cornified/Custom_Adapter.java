/*
 * Supplies the pages of a ViewPager, where each page shows the background at one index of colors
 * and the image at the same index of images. Tapping a page saves the pager's current index as the
 * "color" setting in the "Corner" preferences, but only while "status" is true. It then stops and
 * restarts ScreenService so the overlay picks up the new value.
 */
package com.brisania.cornified;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class Custom_Adapter extends PagerAdapter implements View.OnClickListener {
    Context context;
    LayoutInflater inflater;
    int[] colors, images;
    int posi = 0;
    ViewPager viewPager;

    public Custom_Adapter(Context context, int[] colors, int[] images, ViewPager viewPager) {
        this.context = context;
        this.colors = colors;
        this.images = images;
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        // The page count follows colors alone, so images must be at least as long, because
        // instantiateItem reads both arrays at the same position.
        return colors.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated view itself as the page key, so an identity check
        // is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        posi = position;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_view, container, false);
        RelativeLayout main = (RelativeLayout) view.findViewById(R.id.main);
        main.setBackgroundResource(colors[position]);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        img.setImageResource(images[position]);
        // The listener is set on the root, the layout and the image so that a tap anywhere on the
        // page reaches onClick.
        view.setOnClickListener(this);
        main.setOnClickListener(this);
        img.setOnClickListener(this);
        // The pager expects the page to be attached here, and destroyItem detaches it.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        container.removeView((View) object);
    }


    @Override
    public void onClick(View view) {
        SharedPreferences prefs;
        prefs = context.getSharedPreferences("Corner", Context.MODE_PRIVATE);
        boolean status = prefs.getBoolean("status", false);
        if (status) {
            SharedPreferences.Editor editor = context.getSharedPreferences("Corner", Context.MODE_PRIVATE).edit();
            // This saves the pager's current item, not anything taken from the tapped view;
            // ScreenService uses it as an index into its five colours.
            editor.putInt("color", viewPager.getCurrentItem());
            editor.apply();
            // ScreenService reads its settings only in onCreate, so it is stopped and started
            // again rather than just started.
            context.stopService(new Intent(context, ScreenService.class));
            context.startService(new Intent(context, ScreenService.class));
        } else
            Toast.makeText(context, "Click On Button", Toast.LENGTH_SHORT).show();
    }
}
