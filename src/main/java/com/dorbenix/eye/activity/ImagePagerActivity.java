/*
 * Full-screen pager for a list of GridItem images passed in the launching intent, starting at a
 * given or saved index. Each page is an ImageDetailFragment built from one item. Page changes
 * update an "n of total" indicator and pagerPosition, which share and delete then use to pick the
 * file. A single tap toggles white mode (title and bottom bar shown) and black mode (bars hidden,
 * black background). In landscape the window goes full screen and switches to black mode after two
 * seconds. Delete removes the current file after confirmation and returns result code 200.
 */
package com.dorbenix.eye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.dorbenix.eye.app.BaseActivity;
import com.dorbenix.eye.entity.GridItem;
import com.dorbenix.eye.fragment.ImageDetailFragment;
import com.dorbenix.eye.utils.Utils;
import com.dorbenix.eye.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The extra carries the List<GridItem> that onCreate reads with an unchecked cast.
     */
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    /**
     * The key under which onSaveInstanceState stores the current page; onCreate reads it back.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private HackyViewPager mPager;
    /**
     * The zero-based current page. It is set from the intent, replaced by any saved state, then
     * updated on every page selection. Share and delete use it to index mGirdList.
     */
    private int pagerPosition;
    private TextView indicator;
    private ImageView ivShare, ivDel, ivBack;
    private LinearLayout llBottom;
    private RelativeLayout rl,rlTitle;
    /**
     * White shows the title and bottom bars, black hides them; onCreate starts in white.
     */
    private Mode mode;
    private GestureDetector gestureScanner;
    /**
     * Replaced by the intent's list in onCreate. The adapter keeps the same reference.
     */
    private List<GridItem> mGirdList = new ArrayList<GridItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // With no intent or no extras the activity finishes without finding any views, so those
        // fields stay null.
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // If the key is absent, the list is null and the adapter reports 0 pages.
                mGirdList = (List<GridItem>) bundle.get(EXTRA_IMAGE_URLS);
                pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
                mPager = (HackyViewPager) findViewById(R.id.pager);
                ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mGirdList);
                mPager.setAdapter(mAdapter);
                indicator = (TextView) findViewById(R.id.indicator);

                // This first text uses 1 as the page number, whatever pagerPosition holds; for
                // five items the format gets 1 and 5.
                CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
                indicator.setText(text);
                gestureScanner = new GestureDetector(this,
                        new MySimpleGesture());
                // Passing the detector to HackyViewPager is what lets taps reach MySimpleGesture.
                mPager.setGestureDetector(gestureScanner);
                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // position is zero-based, hence the +1; the third of five pages gives 3
                        // and 5.
                        CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                        indicator.setText(text);
                        pagerPosition = position;

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

                // A saved position overrides the intent index, so a recreated activity reopens on
                // the same page.
                if (savedInstanceState != null) {
                    pagerPosition = savedInstanceState.getInt(STATE_POSITION);
                }
                mPager.setCurrentItem(pagerPosition);
                mode = Mode.white;
                llBottom = (LinearLayout) findViewById(R.id.ll_edit);
                ivShare = (ImageView) findViewById(R.id.iv_file_share);
                ivDel = (ImageView) findViewById(R.id.iv_file_delete);
                ivShare.setOnClickListener(this);
                ivDel.setOnClickListener(this);
                rl = (RelativeLayout) findViewById(R.id.rl);
                ivBack = (ImageView) findViewById(R.id.iv_back);
                ivBack.setOnClickListener(this);
                rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
            }else
                 finish();

        } else {
            finish();
        }


    }
    public String getIndicator() {
       // Returns an empty string when onCreate finished early and indicator was never looked up.
       return (indicator == null? "":getText(indicator));
    }

    @Override
    protected void onResume() {
        isPortrait = false;
        super.onResume();
        // The full-screen rules are reapplied on every resume, not only on configuration changes.
        setOrientation(getResources().getConfiguration().orientation);
    }

    public enum Mode {
        white, black
    }

    /**
     * Each branch changes the mode, the background and both bars together so they stay in step. It
     * needs the views found in onCreate.
     */
    public void changeMode() {
        if (mode == Mode.white) {
            mode = Mode.black;
            rl.setBackgroundColor(Color.BLACK);
            llBottom.setVisibility(View.GONE);
            rlTitle.setVisibility(View.GONE);
        } else if (mode == Mode.black) {
            mode = Mode.white;
            rl.setBackgroundColor(Color.WHITE);
            llBottom.setVisibility(View.VISIBLE);
            rlTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setOrientation(newConfig.orientation);
    }

    public void setOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait only clears full screen; it does not bring back white mode, so the bars
                // stay as the mode left them.
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

                break;
            case Configuration.ORIENTATION_LANDSCAPE:

                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // After 2000 ms it switches to black only if still white. A tap during the delay
                // that already went black is therefore not reversed.
                new Handler().postDelayed(new Runnable(){

                    public void run() {
                        if (mode == Mode.white)
                        changeMode();
                    }

                }, 2000);
                break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current item, which onCreate reads back under STATE_POSITION.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Creates a new ImageDetailFragment for a position on demand from its own reference to the
     * item list.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<GridItem> mGirdList;

        public ImagePagerAdapter(FragmentManager fm, List<GridItem> gridList) {
            super(fm);
            mGirdList = gridList;
        }

        @Override
        public int getCount() {
            // A null list gives 0 pages instead of a NullPointerException.
            return mGirdList == null ? 0 : mGirdList.size();
        }

        @Override
        public Fragment getItem(int position) {
            GridItem item = mGirdList.get(position);

            return ImageDetailFragment.newInstance(item);
        }
    }

    private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A single tap toggles between the normal and the full-screen black view
            changeMode();
            // Returning true marks the tap as handled.
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack)
            finish();
        else if (v == ivShare) {
            // Shares the current page's file as a stream extra, with a MIME type taken from its
            // path. The share only starts if Utils.hasApplication returns true; otherwise nothing
            // happens.
            Intent intent = new Intent("android.intent.action.SEND");
            File file = new File(mGirdList.get(pagerPosition).getPath());
            String type = Utils.getMimeType(file.getAbsolutePath());
            intent.setType(type);
            String mimeType = Utils.getMimeType(file.getAbsolutePath());
            intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
            if(Utils.hasApplication(getApplicationContext(), intent))
                startActivity(intent);
        } else if (v == ivDel) {
            // Confirm deletes the file at pagerPosition, sets result 200 and finishes. Cancel has
            // an empty handler, so the dialog just closes.
            AlertDialog alertDialog = new AlertDialog.Builder(this).
                    setTitle(getString(R.string.resure_delete))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            File file = new File(mGirdList.get(pagerPosition).getPath());
                            file.delete();
                            Intent intent = new Intent();
                            intent.putExtra("key", "value");
                            // The caller gets result code 200 with a "key" extra after the delete
                            // call, before finish() closes the pager.
                            setResult(200, intent);
                            finish();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .create();
            alertDialog.show();
        }
    }
}
