/*
 * These tests walk the launcher path: StartActivity, the permission request, the splash delay,
 * then the guide or the login screen, and the protect-password dialog. launch starts the app,
 * follow steps into the next started activity, and idle(ms) advances the clock. The AppSettings
 * singleton carries guide, password and server settings between starts. The static ServerConfig
 * fields are put back in a finally block so later tests are unaffected.
 */
package com.taltalia.eye.main;

import static com.taltalia.eye.AppDriver.click;
import static com.taltalia.eye.AppDriver.current;
import static com.taltalia.eye.AppDriver.follow;
import static com.taltalia.eye.AppDriver.idle;
import static com.taltalia.eye.AppDriver.launch;
import static com.taltalia.eye.AppDriver.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.Player.web.websocket.ServerStandIn;
import com.dorbenix.eye.R;
import com.taltalia.eye.AppDriver;
import com.taltalia.eye.account.view.LoginActivity;
import com.taltalia.eye.cache.ServerConfig;
import com.taltalia.eye.main.view.HelloActivity;
import com.taltalia.eye.main.view.StartActivity;
import com.taltalia.eye.publico.util.AppSettings;
import com.taltalia.eye.publico.widget.ViewPagerIndicatorView;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start path from the launcher (splash, permissions, guide, protect password). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Before
    public void freshProcess() {
        // Runs before every test so settings saved by one test, such as the guide flag or the
        // password, are cleared before the next.
        AppDriver.reset();
    }

    /** Splash, the permission request through the app's helper, the guide after 2 s. */
    @Test
    public void freshInstallShowsSplashThenGuide() {
        launch();
        current(StartActivity.class);
        // peek leaves the permission activity queued, so the following follow still steps into it.
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(AppDriver.app()).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(PackageManager.PERMISSION_DENIED,
                AppDriver.app().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS));
        // Stepping into the permission activity is what turns POST_NOTIFICATIONS from denied to
        // granted.
        follow();
        assertEquals(PackageManager.PERMISSION_GRANTED,
                AppDriver.app().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS));
        // At 1900 ms nothing has been started yet. The extra 200 ms, 2100 ms in all, passes the 2
        // s splash delay, and the guide starts.
        idle(1900);
        assertNull("the splash waits 2 s", nextStarted());
        idle(200);
        follow();
        current(HelloActivity.class);
    }

    /** Five pages with their indicator; start opens login, records it, and later starts skip the guide. */
    @Test
    public void guidePagesThenLoginAndNextStartSkipsGuide() {
        launch();
        follow();
        idle(2100);
        follow();
        HelloActivity hello = current(HelloActivity.class);
        ViewPager pager = hello.findViewById(R.id.view_pager);
        ViewPagerIndicatorView indicator = hello.findViewById(R.id.viewPagerIndicatorView1);
        assertEquals(5, pager.getAdapter().getCount());
        // Page 0 is already current, so the loop checks pages 1 to 4. The indicator's private
        // currentPosition field is read by reflection and must follow the pager.
        for (int page = 1; page < 5; page++) {
            pager.setCurrentItem(page);
            idle();
            assertEquals(page, (int) ReflectionHelpers.getField(indicator, "currentPosition"));
        }
        assertFalse(AppSettings.getInstance().isGuideShown());

        // Start finishes the guide, opens login, and only then sets the guide-shown flag.
        click(R.id.ButtonStart);
        assertTrue(hello.isFinishing());
        follow();
        current(LoginActivity.class);
        assertTrue(AppSettings.getInstance().isGuideShown());

        // On the second launch, the flag saved above makes the same steps lead straight to login.
        launch();
        follow();
        idle(2100);
        follow();
        current(LoginActivity.class);
    }

    /** A saved protect password is asked for at start; wrong and empty entries stay, the right one goes on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text and the dialog's frame take their real room
    public void protectPasswordAtStart() {
        // Both the password and the enabled flag are set before launch; the dialog appears right
        // after the permission step.
        AppSettings.getInstance().setProtectPassword("2468");
        AppSettings.getInstance().setPassProtectEnabled(true);
        launch();
        follow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText entry = dialog.findViewById(R.id.et_pass_protect_alert);
        Button ok = dialog.findViewById(R.id.pass_protect_ok_alert2);
        // title, field and both buttons fit the window (70% of the screen's width, a quarter of its height)
        ViewGroup window = dialog.findViewById(android.R.id.content);
        View form = window.getChildAt(0);
        // The form is measured at the window's exact width with no height limit, which gives the
        // height its content needs. That height must not exceed the window's height.
        form.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(form.getMeasuredHeight() + " px in " + window.getHeight(), form.getMeasuredHeight() <= window.getHeight());

        // An empty entry shows the PASS_ERROR toast.
        ok.performClick();
        assertEquals(AppDriver.app().getString(R.string.PASS_ERROR), ShadowToast.getTextOfLatestToast());
        entry.setText("1357");
        ok.performClick();
        // The wrong code adds a second toast and leaves the dialog open.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(dialog.isShowing());
        // Even 3 s later, beyond the splash delay, nothing has started while the password is still
        // unanswered.
        idle(3000);
        assertNull(nextStarted());

        // The right code closes the dialog, and the usual 2 s wait then leads to the guide.
        entry.setText("2468");
        ok.performClick();
        assertFalse(dialog.isShowing());
        idle(2100);
        follow();
        current(HelloActivity.class);
    }

    /**
     * Cancel closes the dialog and finishes StartActivity. Nothing is started afterwards, even
     * once the splash delay has passed.
     */
    @Test
    public void protectPasswordCancelClosesTheApp() {
        AppSettings.getInstance().setProtectPassword("2468");
        AppSettings.getInstance().setPassProtectEnabled(true);
        StartActivity start = (StartActivity) launch();
        follow();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pass_protect_cancel_alert2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(start.isFinishing());
        idle(3000);
        assertNull(nextStarted());
    }

    /** The client uses the built-in server, or at the next start the one saved on the login screen. */
    @Test
    public void savedServerAddressIsUsedAtStart() {
        // Copies are kept so the finally block can restore the static host and port, whatever the
        // start path wrote into them.
        String host = ServerConfig.serverHost;
        int port = ServerConfig.serverPort;
        launch();
        follow();
        // A first start with nothing saved connects to the built-in server address.
        assertEquals("p2p-server.example:8888", ServerStandIn.serverAddress());

        AppSettings.getInstance().setServerAddress("cloud.home.lan");
        AppSettings.getInstance().setServerPort("9000");
        try {
            // newProcess simulates a restart, so this launch reads the address and port saved in
            // AppSettings.
            AppDriver.newProcess();
            launch();
            follow();
            assertEquals("cloud.home.lan:9000", ServerStandIn.serverAddress());
        } finally {
            ServerConfig.serverHost = host;
            ServerConfig.serverPort = port;
        }
    }
}
