/*
 * Shows a swipeable viewer for a list of local images passed in the launching intent, starting at
 * a given index. Each page is an ImageDetailFragment made by ImagePagerAdapter; page changes
 * update the indicator text, built from the page number and page count, and currentPosition, which
 * the share and delete actions use to pick the file. A confirmed single tap, and a move to
 * landscape after a delay, switch between a white mode with title and edit bars and a black mode
 * without them. Deleting finishes with a result code so the caller can react.
 */
package com.taltalia.eye.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbenix.eye.R;
import com.taltalia.eye.app.BaseActivity;
import com.taltalia.eye.model.ImageItem;
import com.taltalia.eye.fragment.ImageDetailFragment;
import com.taltalia.eye.utils.DeviceUtils;
import com.taltalia.eye.widget.HackyViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Zero-based index of the shown page; share and delete index imageFiles with it.
     */
    private int currentPosition;
    private TextView indicatorView;
    private HackyViewPager pager;
    /**
     * Current display mode, toggled by toggleBackground; starts white once onCreate completes.
     */
    private BackgroundMode background;
    private RelativeLayout rootLayout;
    private RelativeLayout titleBar;
    private LinearLayout editBar;
    private GestureDetector gestureDetector;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private List<ImageItem> imageFiles = new ArrayList<>();

    public enum BackgroundMode {
        white,
        black
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        // Without an intent or extras the activity finishes before any view is bound, leaving the
        // fields null.
        if (getIntent() == null) {
            finish();
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                finish();
            } else {
                // The list is read untyped from the extras under "image_urls" and is expected to
                // hold ImageItem entries.
                this.imageFiles = (List) bundle.get("image_urls");
                this.currentPosition = getIntent().getIntExtra("image_index", 0);
                this.pager = (HackyViewPager) findViewById(R.id.pager);
                ImagePagerAdapter adapter = new ImagePagerAdapter(getSupportFragmentManager(), this.imageFiles);
                this.pager.setAdapter(adapter);
                this.indicatorView = (TextView) findViewById(R.id.indicator);
                // The indicator first shows page 1 of the adapter's count; with a list of 4
                // images, viewpager_indicator is formatted with 1 and 4.
                CharSequence text = getString(R.string.viewpager_indicator, 1, Integer.valueOf(this.pager.getAdapter().getCount()));
                this.indicatorView.setText(text);
                this.gestureDetector = new GestureDetector(this, new SingleTapListener());
                this.pager.setGestureDetector(this.gestureDetector);
                this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int arg0) {
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageSelected(int arg0) {
                        // arg0 is zero-based, so it is shown plus one: selecting the third of 4
                        // images formats 3 and 4.
                        CharSequence text2 = ImagePagerActivity.this.getString(R.string.viewpager_indicator, Integer.valueOf(arg0 + 1), Integer.valueOf(ImagePagerActivity.this.pager.getAdapter().getCount()));
                        ImagePagerActivity.this.indicatorView.setText(text2);
                        ImagePagerActivity.this.currentPosition = arg0;
                    }
                });
                // A saved position from a recreated activity wins over the intent's image_index.
                if (savedInstanceState != null) {
                    this.currentPosition = savedInstanceState.getInt("STATE_POSITION");
                }
                // The listener is attached before this jump, so a page selection it raises also
                // updates the indicator and currentPosition.
                this.pager.setCurrentItem(this.currentPosition);
                this.background = BackgroundMode.white;
                this.editBar = (LinearLayout) findViewById(R.id.ll_edit);
                this.shareButton = (ImageView) findViewById(R.id.iv_file_share);
                this.deleteButton = (ImageView) findViewById(R.id.iv_file_delete);
                this.shareButton.setOnClickListener(this);
                this.deleteButton.setOnClickListener(this);
                this.rootLayout = (RelativeLayout) findViewById(R.id.rl);
                this.backButton = (ImageView) findViewById(R.id.iv_back);
                this.backButton.setOnClickListener(this);
                this.titleBar = (RelativeLayout) findViewById(R.id.rl_title);
            }
        }
    }

    public String getIndicatorText() {
        // Returns an empty string when the indicator was never bound, as happens after the early
        // finish in onCreate.
        return this.indicatorView == null ? "" : getTextValue(this.indicatorView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int orientation = getResources().getConfiguration().orientation;
        applyOrientation(orientation);
    }

    /**
     * Switches between the two modes: black fills the root with opaque black and hides the edit
     * and title bars, white restores a white root and shows them.
     */
    public void toggleBackground() {
        if (this.background == BackgroundMode.white) {
            this.background = BackgroundMode.black;
            this.rootLayout.setBackgroundColor(-16777216);
            this.editBar.setVisibility(8);
            this.titleBar.setVisibility(8);
        } else if (this.background == BackgroundMode.black) {
            this.background = BackgroundMode.white;
            this.rootLayout.setBackgroundColor(-1);
            this.editBar.setVisibility(0);
            this.titleBar.setVisibility(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation(newConfig.orientation);
    }

    /**
     * Orientation 1 is portrait and 2 landscape; flag 1024 is the window fullscreen flag.
     */
    public void applyOrientation(int orientation) {
        switch (orientation) {
            case 1:
                // Leaving landscape drops fullscreen but keeps the current background mode.
                getWindow().clearFlags(1024);
                return;
            case 2:
                getWindow().setFlags(1024, 1024);
                // Two seconds after entering landscape the viewer switches to black mode, but only
                // if it is still white, so a tap made meanwhile is not undone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ImagePagerActivity.this.background == BackgroundMode.white) {
                            ImagePagerActivity.this.toggleBackground();
                        }
                    }
                }, 2000L);
                return;
            default:
                return;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the shown page under the key that onCreate reads back.
        outState.putInt("STATE_POSITION", this.pager.getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            finish();
            return;
        }
        if (v == this.shareButton) {
            // Shares the current file as an ACTION_SEND with a file Uri stream and a MIME type
            // derived from its path; nothing happens when DeviceUtils.isIntentAvailable reports
            // false.
            Intent intent = new Intent("android.intent.action.SEND");
            File file = new File(this.imageFiles.get(this.currentPosition).getPath());
            String type = DeviceUtils.getMimeType(file.getAbsolutePath());
            intent.setType(type);
            DeviceUtils.getMimeType(file.getAbsolutePath());
            Uri uri = Uri.fromFile(file);
            intent.putExtra("android.intent.extra.STREAM", uri);
            if (DeviceUtils.isIntentAvailable(getApplicationContext(), intent)) {
                startActivity(intent);
                return;
            }
            return;
        }
        if (v == this.deleteButton) {
            // Deletion only happens after the user confirms; cancel just closes the dialog.
            new AlertDialog.Builder(this).setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new File(ImagePagerActivity.this.imageFiles.get(ImagePagerActivity.this.currentPosition).getPath()).delete();
                    Intent intent2 = new Intent();
                    intent2.putExtra("key", "value");
                    // Result code 200 with a marker extra tells the caller that a file was removed
                    // before this screen closes.
                    ImagePagerActivity.this.setResult(200, intent2);
                    ImagePagerActivity.this.finish();
                }
            }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).create().show();
        }
    }

    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        public List<ImageItem> images;

        public ImagePagerAdapter(FragmentManager fm, List<ImageItem> images) {
            super(fm);
            this.images = images;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages rather than failing.
            return this.images == null ? 0 : this.images.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this per position it needs, and a fresh fragment is
            // built for that image.
            return ImageDetailFragment.newInstance(this.images.get(position));
        }
    }

    private class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
        private SingleTapListener() {
        }

        /**
         * Only confirmed single taps toggle the mode, so the first tap of a double tap does not;
         * returning true consumes the event.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ImagePagerActivity.this.toggleBackground();
            return true;
        }
    }
}
