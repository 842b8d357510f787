/*
 * Shows a five-page swipeable introduction guide and sends the user on when the start button is
 * tapped. initData finds the pager, indicator and button first; initView then either skips
 * straight to LoginActivity or inflates the pages, loads their images and attaches
 * GuidePagerAdapter; initListener wires the button and keeps the indicator in step with the pager.
 * The guide-shown flag in AppSettings and RuntimeConfig.isP2p decide whether the guide appears.
 * P2P mode always shows the guide and, on start, only closes this activity without saving the
 * flag.
 */
package com.taltalia.eye.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.dorbenix.eye.R;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.util.LanguageUtil;
import com.taltalia.eye.publico.widget.ButtonStart;
import com.taltalia.eye.publico.widget.ViewPagerIndicatorView;

import java.util.ArrayList;

import com.velvelix.mvpart.base.ActivityConfig;

public class HelloActivity extends BaseActivity {

    private ViewPager viewPager;
    private ViewPagerIndicatorView indicator;
    private ButtonStart startButton;

    private View guideView1;
    private ImageView guideImage1;
    private View guideView2;
    private ImageView guideImage2;
    private View guideView3;
    private ImageView guideImage3;
    private View guideView4;
    private ImageView guideImage4;
    private View guideView5;
    private ImageView guideImage5;

    /**
     * Page order in this list is the pager position, so index 0 is guideView1 and index 4 is
     * guideView5; the adapter reads it directly.
     */
    ArrayList<View> pages = new ArrayList<>();
    LayoutInflater inflater;

    /**
     * Loads the five guide images; guideImage1 to guideImage5 must already be found, so call only
     * after initView inflates the pages.
     */
    private void ensureProgressDialog() {
        setGuideImages(R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4, R.drawable.guide5);
    }

    @Override
    public ActivityConfig createPresenter() {
        return null;
    }

    /**
     * Each argument goes to the ImageView of the page with the same number, so the argument order
     * must match the page order.
     */
    private void setGuideImages(@DrawableRes int resourceId1, @DrawableRes int resourceId2, @DrawableRes int resourceId3, @DrawableRes int resourceId4, @DrawableRes int resourceId5) {
        guideImage1.setImageResource(resourceId1);
        guideImage2.setImageResource(resourceId2);
        guideImage3.setImageResource(resourceId3);
        guideImage4.setImageResource(resourceId4);
        guideImage5.setImageResource(resourceId5);
    }

    @Override
    public void initListener() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In P2P mode the guide is shown on every launch, so the flag is never saved here.
                if (RuntimeConfig.isP2p) {
                    finish();
                } else {
                    // Saving the flag before leaving is what lets initView skip the guide
                    // on the next launch.
                    AppSettings.with(HelloActivity.this).setGuideShown(true);
                    Intent intent = new Intent(HelloActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Calling setCurrentPage alone does not repaint, so the indicator is invalidated to redraw
        // with the new position.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                indicator.setCurrentPage(position);
                indicator.invalidate();
            }
        });
    }

    @Override
    public void initView() {
        // The guide is skipped only when it was already shown and the app is not in P2P mode; on
        // this path pages stays empty and no adapter is set.
        if (AppSettings.getInstance().isGuideShown() && !RuntimeConfig.isP2p) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Pages are inflated with no parent because the adapter attaches them to the pager
            // later in instantiateItem.
            inflater = getInflater();
            guideView1 = inflater.inflate(R.layout.fragment_guide1, null);
            guideView2 = inflater.inflate(R.layout.fragment_guide2, null);
            guideView3 = inflater.inflate(R.layout.fragment_guide3, null);
            guideView4 = inflater.inflate(R.layout.fragment_guide_4, null);
            guideView5 = inflater.inflate(R.layout.fragment_guide_5, null);

            // Every guide layout uses the same id imageView1, so each lookup must run on its own
            // page view rather than on the activity.
            guideImage1 = (ImageView) guideView1.findViewById(R.id.imageView1);
            guideImage2 = (ImageView) guideView2.findViewById(R.id.imageView1);
            guideImage3 = (ImageView) guideView3.findViewById(R.id.imageView1);
            guideImage4 = (ImageView) guideView4.findViewById(R.id.imageView1);
            guideImage5 = (ImageView) guideView5.findViewById(R.id.imageView1);

            // Every language currently uses the same guide images
            String lang = LanguageUtil.getCurrentLanguage();
            switch (lang) {
                case "ru":
                    ensureProgressDialog();
                    break;
                default:
                    ensureProgressDialog();
                    break;
            }

            pages.add(guideView1);
            pages.add(guideView2);
            pages.add(guideView3);
            pages.add(guideView4);
            pages.add(guideView5);

            // The adapter is set only after pages is filled, so getCount already reports five
            // pages on the first layout pass.
            GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
            viewPager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initView and initListener both dereference these three views, so these lookups must run
        // before either of them.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (ViewPagerIndicatorView) findViewById(R.id.viewPagerIndicatorView1);
        startButton = (ButtonStart) findViewById(R.id.ButtonStart);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main_activity_hello;
    }

    class GuidePagerAdapter extends PagerAdapter {

        /**
         * The view stays in pages after removal, so instantiateItem can add the same instance back
         * when the user swipes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

}
