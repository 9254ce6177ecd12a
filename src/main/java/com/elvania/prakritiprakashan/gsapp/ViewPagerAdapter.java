/*
 * Feeds a ViewPager one page per drawable id in the given array, inflating pager_item and setting
 * its ImageView for each position. The inflated root is both added to the container and returned
 * as the page key. isViewFromObject therefore compares by identity, and destroyItem removes that
 * same view; both cast it to LinearLayout.
 */
package com.elvania.prakritiprakashan.gsapp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    private Integer[] images;
    LayoutInflater mLayoutInflater;

    ViewPagerAdapter(Context context, Integer[] images){
        this.context = context;
        this.images = images;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Passing false keeps inflate from attaching the view; the page is added explicitly below.
        View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        imageView.setImageResource(images[position]);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
