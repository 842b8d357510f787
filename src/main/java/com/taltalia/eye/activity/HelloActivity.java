/*
 * Decides at launch whether to show a five-page swipeable guide or to go straight to
 * LoginActivity. The guide appears on first launch or when AppConfig.fromMain is set; its pages
 * are inflated once into pageViews, served by GuidePagerAdapter and tracked by a page indicator.
 * The start button either closes the guide, when it was opened from the main screen, or opens
 * login and records that the guide was shown.
 */
package com.taltalia.eye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.config.AppConfig;
import com.taltalia.eye.utils.AppSettings;
import com.taltalia.eye.widget.ButtonStart;
import com.taltalia.eye.widget.ViewPagerIndicatorView;

import java.util.ArrayList;

public class HelloActivity extends BaseActivity {
    /**
     * Guide page views in display order; the adapter reads this list, so it must be filled before
     * setAdapter.
     */
    ArrayList<View> pageViews;
    private ButtonStart startButton;
    private ViewPagerIndicatorView pageIndicator;
    LayoutInflater inflater;
    private ViewPager viewPager;

    public HelloActivity() {
        this.pageViews = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        if (AppSettings.getInstance(this).isFirstLaunch() || AppConfig.fromMain) {
            this.inflater = getInflater();
            // Inflating with a null parent leaves the pages detached until the pager adds them.
            this.pageViews.add(this.inflater.inflate(R.layout.fragment_guide1, null));
            this.pageViews.add(this.inflater.inflate(R.layout.fragment_guide2, null));
            this.pageViews.add(this.inflater.inflate(R.layout.fragment_guide3, null));
            this.pageViews.add(this.inflater.inflate(R.layout.fragment_guide_4, null));
            this.pageViews.add(this.inflater.inflate(R.layout.fragment_guide_5, null));
            GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
            this.viewPager = (ViewPager) findViewById(R.id.view_pager);
            this.pageIndicator = (ViewPagerIndicatorView) findViewById(R.id.viewPagerIndicatorView1);
            this.viewPager.setAdapter(pagerAdapter);
            this.startButton = (ButtonStart) findViewById(R.id.ButtonStart);
            this.startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When opened from the main screen, finishing returns there without touching
                    // the guide flag or opening login.
                    if (AppConfig.fromMain) {
                        HelloActivity.this.finish();
                        return;
                    }
                    Intent intent = new Intent(HelloActivity.this, LoginActivity.class);
                    HelloActivity.this.startActivity(intent);
                    AppSettings.getInstance(HelloActivity.this).setGuideShown(true);
                    HelloActivity.this.finish();
                }
            });
            this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    super.onPageSelected(arg0);
                    // invalidate forces the indicator to redraw with the new page number.
                    HelloActivity.this.pageIndicator.setCurrentPage(arg0);
                    HelloActivity.this.pageIndicator.invalidate();
                }
            });
            return;
        }
        // Returning users skip the guide: login opens and this activity finishes so it is not left
        // on the back stack.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    class GuidePagerAdapter extends PagerAdapter {
        GuidePagerAdapter() {
        }

        @Override
        public int getCount() {
            return HelloActivity.this.pageViews.size();
        }

        /**
         * Each page is added to the container and returned itself as the page key, which
         * isViewFromObject then matches by identity.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(HelloActivity.this.pageViews.get(arg1), 0);
            return HelloActivity.this.pageViews.get(arg1);
        }

        /**
         * Removes the same cached view; the view stays in pageViews so it can be added again.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(HelloActivity.this.pageViews.get(arg1));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
