/*
 * Shows an intro guide before login, or skips it. If preferences say the guide was skipped and
 * Constants.isFromHelpFrag is false, it opens LoginActivity and finishes at once. Otherwise it
 * inflates five guide pages into mViewList and shows them in a ViewPager through MyPagerAdapter,
 * moving the indicator view on each page change. The start button either just closes the screen,
 * when it was opened from help, or opens login and records the skip flag, so later launches skip
 * the guide.
 */
package com.dorbenix.eye.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.constants.Constants;
import com.dorbenix.eye.utils.SpUtil;
import com.dorbenix.eye.widget.ButtonStart;
import com.dorbenix.eye.widget.ViewPagerIndicatorView;

import java.util.ArrayList;

public class HelloActivity extends BaseActivity {

    private ButtonStart btStart;
    private EditText et;
    private ViewPagerIndicatorView indicator;
    private ViewPager viewPager;
    private String passProtect;
    /**
     * Holds the pages in swipe order, and the adapter reads them by index. It stays empty when the
     * guide is skipped.
     */
    ArrayList<View> mViewList = new ArrayList<View>();
    LayoutInflater mLayoutInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hello);

        // Both conditions are needed: with isFromHelpFrag true the guide is shown even when the
        // skip flag is already set.
        if (SpUtil.getInstance(this).getSkipGuide() && !Constants.isFromHelpFrag) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            // finish() right after startActivity removes this screen from the back stack, so
            // pressing back in login does not return here.
            finish();
        } else {
            mLayoutInflater = getInflater();
            mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide1, null));
            mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide2, null));
            mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide3, null));
            // fragment_guide_5 is added before fragment_guide_4, so it becomes the fourth page and
            // guide_4 the fifth.
            mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide_5, null));
            mViewList.add(mLayoutInflater.inflate(R.layout.fragment_guide_4, null));
            MyPagerAdapter adapter = new MyPagerAdapter();
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            indicator = (ViewPagerIndicatorView) findViewById(R.id.viewPagerIndicatorView1);
            viewPager.setAdapter(adapter);
            btStart = (ButtonStart) findViewById(R.id.ButtonStart);
            btStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.isFromHelpFrag) {
                        finish();
                    } else {
                        Intent intent = new Intent(HelloActivity.this, LoginActivity.class);

                        startActivity(intent);

                        // The skip flag is written only on this path. Closing after opening from
                        // help leaves it unchanged.
                        SpUtil.getInstance(HelloActivity.this).setSikpGuide(true);

                        finish();
                    }

                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // The indicator gets the zero-based page index, and invalidate() requests a
                    // redraw so the change shows.
                    indicator.setJ(position);
                    indicator.invalidate();
                }
            });
        }
    }


    /**
     * Serves the prebuilt views directly, and each page's key object is the View itself.
     */
    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mViewList.size();
        }

        /**
         * Returns the same view it adds, so isViewFromObject can match pages by reference.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mViewList.get(position), 0);
            return mViewList.get(position);
        }

        /**
         * Removes the view from the pager but keeps it in mViewList, so the same instance is added
         * again when the page returns.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }


}
