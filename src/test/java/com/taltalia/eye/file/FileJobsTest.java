/*
 * Drives the Files page end to end under Robolectric, with real media files. It makes those files
 * by running a PlayerCore session that snaps into the folder given to SetAlbumPath and records
 * into the one given to SetVideoPath, then renames each new file to a chosen yyyyMMddHHmmssSSS
 * stamp so grid order and day headers can be predicted. Helpers read the fragment's private
 * adapter and the current screen's loading dialog by reflection, and lay the grid out at 720x1280
 * so its cells exist to find and tap. Raw MotionEvents are built for swipes and pinches in the
 * photo pager. Each test logs in with toMain before shooting and opens the page after shooting, so
 * the list it checks holds the new files.
 */
package com.taltalia.eye.file;

import static com.taltalia.eye.AppDriver.app;
import static com.taltalia.eye.AppDriver.back;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.Player.Core.StandInNetwork;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.cache.RuntimeConfig;
import com.taltalia.eye.file.adapter.MediaGridAdapter;
import com.taltalia.eye.file.view.PhotoPagerActivity;
import com.taltalia.eye.file.view.PlayLocalVideoActivity;
import com.taltalia.eye.file.view.fragment.FileManageFragment;
import com.taltalia.eye.main.view.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The Files page (photos and videos the app took), its photo pager and local video player. */
@RunWith(RobolectricTestRunner.class)
public class FileJobsTest {
    /**
     * Computed once at class load, so every test uses the same two days; YESTERDAY is now minus
     * 86400000 ms.
     */
    private static final String TODAY = stamp(0);
    private static final String YESTERDAY = stamp(-1);

    @Before
    public void freshProcess() {
        AppDriver.reset();
    }

    private static String stamp(int days) {
        // The L suffix makes days * 86400000 a long product, so larger offsets cannot overflow
        // int; days -1 gives -86400000 ms.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    private static String day(String stamp) {
        // Cuts a yyyyMMdd stamp at 4, 6 and 8 into the header form yyyy-MM-dd; only the first
        // eight characters are read.
        return stamp.substring(0, 4) + "-" + stamp.substring(4, 6) + "-" + stamp.substring(6, 8);
    }

    private static MainActivity toMain() {
        // Returns the activity so tests can check that back() comes out on the same MainActivity.
        return AppDriver.launchToMain("filer", "secret1");
    }

    /** Opens the Files page from the side menu and waits for its list. */
    private static FileManageFragment openFiles() {
        // Called again, this returns the same fragment instance, which
        // pageListsFilesByDayNewestFirst asserts.
        FileManageFragment files = (FileManageFragment) AppDriver.openMenuPage("FileManageFragment");
        assertTrue(files.isVisible());
        // The list loads behind a dialog, so the grid is read only after loaded() sees it closed.
        loaded();
        return files;
    }

    /**
     * A camera session through the SDK stand-in: a snapshot into the app's snapshot folder and,
     * when seconds > 0, a recording of that length into its video folder. Returns the new files,
     * renamed to the given time stamp (yyyyMMddHHmmssSSS) as the stand-in would have named them then.
     */
    private static File[] shoot(String photoStamp, String videoStamp, int seconds) {
        // Places CAM1 with user admin and an empty password, the id and credentials the InitParam
        // string below names.
        StandInNetwork.placeDevice("CAM1", "Door", "", 0, "admin", "", 1);
        PlayerCore core = new PlayerCore(app());
        core.InitParam("ConnMode=2,DevId=CAM1,DevUser=admin,DevPwd=,DevChNo=0,DevStreamNo=0", 0, null);
        // Snapshots land in the folder RuntimeConfig.getToken() names and recordings in the one
        // getAccount() names; list, rename and onlyAppMediaFilesAreListed read the same folders.
        core.SetAlbumPath(RuntimeConfig.getToken());
        core.SetVideoPath(RuntimeConfig.getAccount());
        core.Play();
        // Advances 400 ms of clock after Play, before any capture is asked for.
        idle(400);
        File[] made = new File[2];
        if (photoStamp != null) {
            // The listing before the capture is kept so rename can pick out the one new file.
            List<String> before = list(RuntimeConfig.getToken());
            core.SetSnapPicture(true);
            // rename runs straight after SetSnapPicture and throws if no new file has appeared by
            // then.
            made[0] = rename(RuntimeConfig.getToken(), before, photoStamp + ".jpeg");
        }
        if (videoStamp != null) {
            List<String> before = list(RuntimeConfig.getAccount());
            core.SetSnapVideo(true);
            // The length comes from clock time: seconds 5 records for 5000 ms, which
            // playLocalVideo checks as a total of 00:05.
            idle(seconds * 1000L);
            core.SetSnapVideo(false);
            // made[0] holds the photo and made[1] the video; a slot stays null when its stamp is
            // null.
            made[1] = rename(RuntimeConfig.getAccount(), before, videoStamp + ".mp4");
        }
        core.Stop();
        return made;
    }

    private static List<String> list(String dir) {
        String[] names = new File(dir).list();
        // File.list gives null for a missing folder; the empty list then makes every later name
        // count as new.
        return names == null ? new ArrayList<String>() : Arrays.asList(names);
    }

    private static File rename(String dir, List<String> before, String name) {
        // Renames the first name absent from before; if several appeared, which one is taken
        // follows the folder's listing order.
        for (String made : list(dir)) {
            if (!before.contains(made)) {
                File target = new File(dir, name);
                // renameTo signals failure by returning false, so the assertion stops the test
                // instead of returning a path that does not exist.
                assertTrue(new File(dir, made).renameTo(target));
                return target;
            }
        }
        throw new AssertionError("nothing new in " + dir);
    }

    private static GridView grid(FileManageFragment files) {
        return files.getView().findViewById(R.id.sgv_file_file_grid);
    }

    private static MediaGridAdapter media(FileManageFragment files) {
        // Read from the fragment's private field adapter because the GridView's own adapter also
        // counts header and filler slots (12 slots for 4 files in pageListsFilesByDayNewestFirst).
        return ReflectionHelpers.getField(files, "adapter");
    }

    /** Paths shown, in grid order. */
    private static List<String> shown(FileManageFragment files) {
        MediaGridAdapter adapter = media(files);
        List<String> paths = new ArrayList<>();
        // Adapter positions count files only, so the list is the files newest first.
        for (int i = 0; i < adapter.getCount(); i++) paths.add(adapter.getItem(i).getPath());
        return paths;
    }

    private static void layout(View view) {
        // An exact measure and layout make the GridView create child views; without them
        // getChildAt and findViewById find nothing.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    /** The grid cell that shows the adapter's item at position. */
    private static View cell(FileManageFragment files, int position) {
        GridView grid = grid(files);
        layout(grid);
        // Only laid-out children are searched, so a file whose cell falls below 1280 px is
        // reported as not shown.
        for (int i = 0; i < grid.getChildCount(); i++) {
            int p = grid.getFirstVisiblePosition() + i;
            // Compares by identity: the slot whose grid item is the same object as the
            // MediaGridAdapter's item at position is the cell, past any headers and fillers.
            if (grid.getAdapter().getItem(p) == media(files).getItem(position)) return grid.getChildAt(i);
        }
        throw new AssertionError("cell " + position + " not shown");
    }

    private static void tapItem(FileManageFragment files, int position) {
        GridView grid = grid(files);
        View cell = cell(files, position);
        // Headers and fillers shift slots, so the grid's own position for the cell, not the file
        // index, goes to performItemClick.
        int p = grid.getPositionForView(cell);
        grid.performItemClick(cell, p, grid.getAdapter().getItemId(p));
        idle();
    }

    private static void confirm(boolean ok) {
        // The newest dialog Robolectric recorded; the assertion fails if the action opened none.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // POSITIVE confirms and NEGATIVE cancels; loaded() then waits out any reload the choice
        // starts.
        dialog.getActionButton(ok ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        loaded();
    }

    /** Waits until the page's loading dialog is gone. */
    private static void loaded() {
        AppDriver.waitFor(() -> {
            // loadingDialog is a private field of whatever screen is current; null means none was
            // made, which counts as loaded.
            Dialog loading = ReflectionHelpers.getField(AppDriver.current(), "loadingDialog");
            return loading == null || !loading.isShowing();
        });
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString();
    }

    private static String title(FileManageFragment files) {
        // The fragment carries its own title bar inside its view, so the lookup starts there.
        return ((TextView) files.getView().findViewById(R.id.titlebar_title)).getText().toString();
    }

    /** Photos and videos grouped under their day, newest first; with none the page is empty. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // thumbnails decoded from the files as on a phone
    public void pageListsFilesByDayNewestFirst() {
        toMain();
        FileManageFragment files = openFiles();
        // Nothing has been shot yet, so the grid has neither files nor headers.
        assertEquals(0, grid(files).getCount());

        // Leaves the Files page so openFiles below brings it back and loads the new files.
        AppDriver.openMenuPage("PreviewFragment");
        // Yesterday gets a 09:00 photo and a 10:00 two-second video; today an 08:00 photo and a
        // 12:00 three-second video.
        File[] old = shoot(YESTERDAY + "090000000", YESTERDAY + "100000000", 2);
        File[] morning = shoot(TODAY + "080000000", null, 0);
        File[] noon = shoot(null, TODAY + "120000000", 3);
        assertEquals(files, openFiles());

        // Newest first across days: today's 12:00 video, 08:00 photo, then yesterday's 10:00 video
        // and 09:00 photo.
        assertEquals(Arrays.asList(noon[1].getPath(), morning[0].getPath(), old[1].getPath(), old[0].getPath()), shown(files));
        MediaGridAdapter adapter = media(files);
        // Files of one day share a header id; a new day gives a new one.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertFalse(adapter.getHeaderId(1) == adapter.getHeaderId(2));
        // on screen (3 columns): today's header row, its 2 items + 1 filler, yesterday's header row, its 2 items + 1 filler
        GridView grid = grid(files);
        layout(grid);
        assertEquals(12, grid.getCount());
        assertEquals(day(TODAY), ((TextView) grid.getChildAt(0).findViewById(R.id.header)).getText().toString());
        // Each day takes 6 slots, so yesterday's header is child 6.
        assertEquals(day(YESTERDAY), ((TextView) grid.getChildAt(6).findViewById(R.id.header)).getText().toString());
        // File 0 is a video, so its play sign shows; file 1 is a photo, so the sign is gone.
        assertEquals(View.VISIBLE, cell(files, 0).findViewById(R.id.iv_video_bg).getVisibility());
        assertEquals(View.GONE, cell(files, 1).findViewById(R.id.iv_video_bg).getVisibility());
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell(files, 1).findViewById(R.id.grid_item)).getDrawable()).getBitmap();
        // Width times height is compared, so a 160 by 90 picture passes in either orientation.
        assertEquals("the snapshot's own picture", 160 * 90, thumbnail.getWidth() * thumbnail.getHeight());
    }

    /** The page of the pager now on screen. */
    private static View page(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset,
            // e.g. the second child after one swipe.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page on screen");
    }

    private static MotionEvent touch(long down, long at, int action, float... xy) {
        // Each x,y pair is one pointer: four floats give pointers 0 and 1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Meta and button state 0, x and y precision 1, device id, edge flags and flags 0.
        return MotionEvent.obtain(down, at, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0x1002, 0);
    }

    /** A finger drags from right to left across the view. */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f, w = view.getWidth();
        // Starts at 0.9 of the width and moves 0.2 per step to 0.7, 0.5, 0.3 and 0.1, 15 ms apart,
        // then lifts at 0.05: 0.85 of the width in 75 ms.
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(touch(t, t + 15 * i, MotionEvent.ACTION_MOVE, w * (0.9f - 0.2f * i), y));
        }
        view.dispatchTouchEvent(touch(t, t + 75, MotionEvent.ACTION_UP, w * 0.05f, y));
        AppDriver.frames(600); // the page settles as the screen is drawn
    }

    /** Two fingers spread apart on the view. */
    private static void pinchOut(View view) {
        long t = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, cx - 250, cy));
        // The second finger goes down as pointer index 1, carried in the action's index bits; the
        // first stays 250 px left of centre.
        view.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 250, cy, cx + 250, cy));
        // Half-spans grow from 300 to 500 px, so the fingers end 1000 px apart against 500 at the
        // start, twice the distance.
        float[] spans = {300, 350, 400, 450, 500};
        for (int i = 0; i < spans.length; i++) {
            float half = spans[i];
            view.dispatchTouchEvent(touch(t, t + 20 + 10 * i, MotionEvent.ACTION_MOVE, cx - half, cy, cx + half, cy));
        }
        // Pointer 1 lifts first with ACTION_POINTER_UP, then ACTION_UP ends the gesture with
        // pointer 0 alone.
        view.dispatchTouchEvent(touch(t, t + 80, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 500, cy, cx + 500, cy));
        view.dispatchTouchEvent(touch(t, t + 90, MotionEvent.ACTION_UP, cx - 500, cy));
        idle();
    }

    private static float scaleOf(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The horizontal scale of the image matrix, e.g. 0.5 when a 1440 px wide picture fills a
        // 720 px wide view.
        return values[android.graphics.Matrix.MSCALE_X];
    }

    /** A photo opens in the pager, swipes to the next, zooms; delete there removes the file and the page reloads. */
    @Test
    public void openPhotoSwipeZoomAndDelete() {
        MainActivity main = toMain();
        // Shot newest first, the grid lists 10:00 before 09:00, so file 0 opens page 1 of 2 and
        // the swipe reaches the older photo.
        File newer = shoot(TODAY + "100000000", null, 0)[0];
        File older = shoot(TODAY + "090000000", null, 0)[0];
        FileManageFragment files = openFiles();

        tapItem(files, 0);
        PhotoPagerActivity pager = (PhotoPagerActivity) follow();
        assertEquals("1/2", title(pager));
        ViewPager photos = pager.findViewById(R.id.pager_file_photo);
        assertNotNull(((ImageView) page(photos).findViewById(R.id.iv_file_photo)).getDrawable());
        // A photo page hides the video sign that playLocalVideo taps on a video's page.
        assertEquals(View.GONE, page(photos).findViewById(R.id.iv_file_video_sign).getVisibility());

        swipeLeft(photos);
        assertEquals(1, photos.getCurrentItem());
        assertEquals("2/2", title(pager));

        ImageView photo = page(photos).findViewById(R.id.iv_file_photo);
        float fit = scaleOf(photo);
        // fit times the picture's intrinsic width must match the view's width within 1 px.
        assertEquals("fitted to the page's width", photo.getWidth(), fit * photo.getDrawable().getIntrinsicWidth(), 1);
        pinchOut(photo);
        assertTrue(scaleOf(photo) > fit * 1.3f);

        AppDriver.click(R.id.iv_file_photo_pager_delete);
        confirm(true);
        // Delete on page 2 removes only that page's file, the older photo.
        assertFalse(older.exists());
        assertTrue(newer.exists());
        // The pager closes itself after deleting, and back() then gives the MainActivity beneath
        // it.
        assertTrue(pager.isFinishing());
        assertEquals(main, back());
        // The page reloads on return, so the list is read only after its loading dialog closes.
        loaded();
        assertEquals(Arrays.asList(newer.getPath()), shown(files));
    }

    /**
     * A video opens the player with the pager's title; it plays, pauses and plays again. A drag
     * released on the second it is at leaves the time running.
     */
    @Test
    public void playLocalVideo() throws Exception {
        toMain();
        // Five seconds of recording, shown below as a total of 00:05.
        File video = shoot(null, TODAY + "120000000", 5)[1];
        FileManageFragment files = openFiles();
        tapItem(files, 0);
        PhotoPagerActivity pager = (PhotoPagerActivity) follow();
        View sign = page((ViewPager) pager.findViewById(R.id.pager_file_photo)).findViewById(R.id.iv_file_video_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();

        PlayLocalVideoActivity player = (PlayLocalVideoActivity) follow();
        assertEquals("1/1", title(player));
        PlayerCore core = player.getPresenter().getPlayer();
        // The player's DeviceNo field holds the path of the file it plays.
        assertEquals(video.getPath(), core.DeviceNo);
        // The assertions pair state 1 with playing and 6 with paused, next to the visible pause
        // sign.
        assertEquals(1, core.GetPlayerState());
        assertNotNull("a frame is shown", ((ImageView) player.findViewById(R.id.iv_file_play_video_window)).getDrawable());
        assertEquals("00:05", ((TextView) player.findViewById(R.id.tv_file_play_video_total_time)).getText().toString());
        TextView now = player.findViewById(R.id.tv_file_play_video_current_time);
        // idle moves the clock 2000 ms; waitFor then lets the time text catch up to 00:02.
        idle(2000);
        AppDriver.waitFor(() -> "00:02".equals(now.getText().toString()));

        AppDriver.click(R.id.iv_file_play_video_pause);
        assertEquals(6, core.GetPlayerState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_file_play_video_video_sign).getVisibility());
        idle(2000);
        // Real time passes as well as scheduler time, so a paused player that kept counting on
        // either clock would move past 00:02.
        Thread.sleep(1200);
        idle();
        assertEquals("00:02", now.getText().toString());
        SeekBar bar = player.findViewById(R.id.sb_file_play_video_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start, user progress 2, stop: the order a finger gives. Already at second 2, the time
        // stays 00:02 and runs on to 00:03 after resuming.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 2, true);
        drag.onStopTrackingTouch(bar);

        // While paused, the video sign is the play button; tapping it resumes.
        AppDriver.click(R.id.iv_file_play_video_video_sign);
        assertEquals(1, core.GetPlayerState());
        assertEquals(View.GONE, player.findViewById(R.id.iv_file_play_video_video_sign).getVisibility());
        idle(1000);
        AppDriver.waitFor(() -> "00:03".equals(now.getText().toString()));
        // Three more seconds reach the 5-second end, after which the player screen finishes.
        idle(3000);
        AppDriver.waitFor(player::isFinishing);
    }

    private static void pickShareApp(String action) {
        // Registers an activity for the action with any MIME type, so the share intent has
        // somewhere to resolve.
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        // addActivityIfNotPresent lets pickShareApp run twice, once per action, on the same
        // component.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.share", "Share"));
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.share", "Share"), filter);
    }

    private static void select(FileManageFragment files, int position) {
        // The click goes to the picture view in the cell, not through the GridView item click that
        // tapItem uses.
        cell(files, position).findViewById(R.id.grid_item).performClick();
        idle();
    }

    private static void clickOnPage(FileManageFragment files, int id) {
        // Lets 600 ms of clock pass before the click.
        idle(600);
        files.getView().findViewById(id).performClick();
        idle();
    }

    /** Long press selects; several are shared and deleted (after the confirm dialog); one is shared alone. */
    @Test
    public void selectSeveralShareAndDelete() {
        toMain();
        File p1 = shoot(TODAY + "110000000", null, 0)[0];
        File p2 = shoot(TODAY + "100000000", null, 0)[0];
        File v3 = shoot(null, TODAY + "090000000", 1)[1];
        FileManageFragment files = openFiles();
        // The title shows the menu name with the selected count in brackets, e.g. name(2).
        String name = app().getString(R.string.filemanager_menu);
        pickShareApp(Intent.ACTION_SEND);
        pickShareApp(Intent.ACTION_SEND_MULTIPLE);

        GridView grid = grid(files);
        View first = cell(files, 0);
        int p = grid.getPositionForView(first);
        // A long press on file 0 enters edit mode with it selected; the listener returns true when
        // it takes the press.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, first, p, grid.getAdapter().getItemId(p)));
        idle();
        assertEquals(name + "(1)", title(files));
        assertEquals(View.VISIBLE, files.getView().findViewById(R.id.ll_file_bottom_menu).getVisibility());
        // File 2 is the video, so the selection holds p1 and v3 and leaves p2.
        select(files, 2);
        assertEquals(name + "(2)", title(files));

        clickOnPage(files, R.id.iv_file_share);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("file/*", share.getType());
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        // The file provider's path segment is snapshot for photos and video for videos; URIs
        // follow grid order.
        assertEquals("content://com.dorbenix.eye.fileprovider/snapshot/" + p1.getName(), uris.get(0).toString());
        assertEquals("content://com.dorbenix.eye.fileprovider/video/" + v3.getName(), uris.get(1).toString());
        // The read grant lets the receiving app open the content URIs.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        clickOnPage(files, R.id.iv_file_delete);
        // Cancel keeps both files; only the confirmed second delete removes them.
        confirm(false);
        assertTrue(p1.exists() && v3.exists());
        clickOnPage(files, R.id.iv_file_delete);
        confirm(true);
        assertFalse(p1.exists());
        assertFalse(v3.exists());
        assertEquals(Arrays.asList(p2.getPath()), shown(files));
        // After the delete the page stays in edit mode with nothing selected.
        assertEquals(name + "(0)", title(files));

        select(files, 0);
        clickOnPage(files, R.id.iv_file_share);
        share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        assertEquals("content://com.dorbenix.eye.fileprovider/snapshot/" + p2.getName(),
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // the title button leaves edit mode and drops the selection
        files.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        assertEquals(name, title(files));
        assertEquals(View.GONE, files.getView().findViewById(R.id.ll_file_bottom_menu).getVisibility());
        // Leaving edit mode empties the adapter's selected paths as well as the title count.
        assertTrue(media(files).getSelectedPaths().isEmpty());
    }

    /** Select all takes every file; pressed again it drops them all. */
    @Test
    public void selectAllThenNone() {
        toMain();
        // One shoot makes a photo and a one-second video, so select all takes 2.
        shoot(TODAY + "110000000", TODAY + "100000000", 1);
        FileManageFragment files = openFiles();
        String name = app().getString(R.string.filemanager_menu);
        // The title bar's right button enters edit mode with nothing selected.
        files.getView().findViewById(R.id.titlebar_right).performClick();
        idle();
        assertEquals(name + "(0)", title(files));
        clickOnPage(files, R.id.iv_file_all_select);
        assertEquals(name + "(2)", title(files));
        // The same button pressed again drops every file, back to (0).
        clickOnPage(files, R.id.iv_file_all_select);
        assertEquals(name + "(0)", title(files));
    }

    /** Only the app's own media are listed: names that are no time stamp, or other types, are left out. */
    @Test
    public void onlyAppMediaFilesAreListed() throws Exception {
        toMain();
        File photo = shoot(TODAY + "110000000", null, 0)[0];
        File snapshots = new File(RuntimeConfig.getToken());
        // holiday.jpeg has the right type but no time stamp, the .png copy has a stamp but another
        // type, and notes is a folder; none may appear.
        java.nio.file.Files.copy(photo.toPath(), new File(snapshots, "holiday.jpeg").toPath());
        java.nio.file.Files.copy(photo.toPath(), new File(snapshots, TODAY + "100000000.png").toPath());
        assertTrue(new File(snapshots, "notes").mkdir());
        FileManageFragment files = openFiles();
        // Only the photo that was shot is listed.
        assertEquals(Arrays.asList(photo.getPath()), shown(files));
    }
}
