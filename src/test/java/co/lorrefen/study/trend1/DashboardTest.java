/*
 * Checks the dashboard under Robolectric, reusing CoursesTest's setup and helpers. Each test
 * starts with StubBackend running, a user logged in and a dashboard already open. The tests follow
 * taps on banners, buttons, the scan result and back presses to the screen, dialog or toast each
 * one produces. One test opens a second dashboard to check that destroying a dashboard ends its
 * banner timer thread.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    private DashboardActivity dashboard;

    @Before
    public void setUp() throws Exception {
        // CoursesTest's setUp starts the backend and logs in; this class's tearDown stops the
        // backend again.
        new CoursesTest().setUp();
        dashboard = CoursesTest.open(DashboardActivity.class, new Intent());
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    @Test
    public void bannersAndLatestCoursesShowAndANewCoursesBannerSellsItsPlans() {
        ViewPager pager = dashboard.findViewById(R.id.viewPager);
        StubBackend.waitFor(() -> pager.getAdapter() != null && CoursesTest.find(dashboard, "Foundation Batch (Free)") != null);
        // The banner adapter holds three pages once the backend has answered.
        assertEquals(3, pager.getAdapter().getCount());

        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        Dialog dialog = CoursesTest.awaitBuyDialog(null);
        TextView amount = dialog.findViewById(R.id.courseAmount);
        // The amount starts at the preselected last plan, 799. Tapping the "499/" text reaches its
        // row's listener through tap and switches the amount to 499.
        assertTrue(amount.getText().toString().endsWith(" 799"));
        CoursesTest.tap(CoursesTest.find(dialog.getWindow().getDecorView(), "499/"));
        assertTrue(amount.getText().toString().endsWith(" 499"));
        // Buy sends course 2 with price 499 and package 103 to the payment screen.
        dialog.findViewById(R.id.buyButton).performClick();
        Intent pay = CoursesTest.started(dashboard, RazorPayActivity.class);
        assertEquals("2", pay.getStringExtra("courseId"));
        assertEquals("499", pay.getStringExtra("coursePrice"));
        assertEquals("103", pay.getStringExtra("coursePackageId"));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        int[] buttons = {R.id.videoButton1, R.id.pdfButton1, R.id.myCoursesButton, R.id.liveClassButton, R.id.allCoursesButton,
                R.id.topCoursesButton, R.id.testButton};
        Class<?>[] screens = {FreeVideoActivity.class, FreePdfActivity.class, MyCoursesActivity.class, LiveClassActivity.class,
                AllCoursesActivity.class, TopCoursesActivity.class, TestSeriesActivity.class};
        // Buttons and screens are paired by index. started consumes each intent, so each check
        // sees only that button's launch.
        for (int i = 0; i < buttons.length; i++) {
            CoursesTest.tap(dashboard.findViewById(buttons[i]));
            CoursesTest.started(dashboard, screens[i]);
        }
    }

    @Test
    public void scanAsksForTheCameraAndReportsTheAnswer() {
        CoursesTest.tap(dashboard.findViewById(R.id.scanQReButton));
        ShadowActivity.PermissionsRequest request = shadowOf(dashboard).getLastRequestedPermission();
        // The scan button first asks for the camera, and granting it makes the dashboard toast
        // "Permission granted".
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        dashboard.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());

        // a device has no app for plain text
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // A result with the scanner's request code and text ends in a toast that quotes the
        // scanned text.
        dashboard.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "Batch 7 attendance"));
        assertEquals("Scanned: Batch 7 attendance", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClosedDashboardStopsItsBannerTimer() {
        StubBackend.waitFor(() -> ((ViewPager) dashboard.findViewById(R.id.viewPager)).getAdapter() != null);
        // Threads alive before the second dashboard opens, so its new Timer thread can be told
        // apart from the first dashboard's.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ActivityController<DashboardActivity> second = Robolectric.buildActivity(DashboardActivity.class).setup();
        StubBackend.waitFor(() -> ((ViewPager) second.get().findViewById(R.id.viewPager)).getAdapter() != null);
        // java.util.Timer names its threads "Timer-" plus a number. The first such thread that did
        // not exist before is taken as the new dashboard's slider.
        Thread slider = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !running.contains(t)).findFirst().get();
        // After the second dashboard is destroyed, the test waits until its timer thread is no
        // longer alive.
        second.pause().stop().destroy();
        StubBackend.waitFor(() -> !slider.isAlive());
    }

    @Test
    public void backAsksBeforeExiting() {
        // Back shows a confirmation and does not finish the activity. The positive button then
        // finishes it.
        dashboard.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit from app?", shadowOf(dialog).getMessage());
        assertFalse(dashboard.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubBackend.waitFor(dashboard::isFinishing);
    }
}
