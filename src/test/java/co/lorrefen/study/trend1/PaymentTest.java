/*
 * Checks course purchase and nearby dashboard paths against the stub backend, signed in as user
 * "1". buy shows the purchase dialog for course 2 on the dashboard and taps buy. It then runs the
 * payment activity started for a result, delivers that result back to the dashboard and returns
 * the title of the dialog that follows. The payment outcome is set per test with
 * Checkout.setTestPaymentResult and reset to false in tearDown. Further tests cover a package the
 * backend refuses, the free PDF viewer's page count, and a scanned code that opens a view intent.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.util.BuyCourseDialog;

import com.google.zxing.client.android.Intents;
import com.razorpay.Checkout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.logIn(app, "1", "Asha Verma");
    }

    @After
    public void tearDown() {
        Checkout.setTestPaymentResult(false);
        StubBackend.stop();
    }

    private static ShadowActivity pay(Intent intent) {
        RazorPayActivity razorPay = buildActivity(RazorPayActivity.class, intent).setup().get();
        // Waits until the payment screen finishes itself; only then are its result code and result
        // intent final.
        StubBackend.waitFor(razorPay::isFinishing);
        return shadowOf(razorPay);
    }

    /** Buys course 2 from the dashboard; returns the title of the dialog it then shows. */
    private String buy() {
        DashboardActivity dashboard = buildActivity(DashboardActivity.class).setup().get();
        // dashboard::callPayment is the callback the dialog's buy button invokes; the payment
        // screen it starts is read as a start for result.
        BuyCourseDialog.show(dashboard, "2", dashboard::callPayment);
        StubBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buyButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        ShadowActivity payment = pay(intent);
        // receiveResult hands the payment result to the dashboard's result handling, which shows
        // the dialog whose title is returned.
        shadowOf(dashboard).receiveResult(intent, payment.getResultCode(), payment.getResultIntent());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void unpaidFails() {
        assertEquals("Payment Failed", buy());
    }

    @Test
    public void paidIsInMyCourses() {
        Checkout.setTestPaymentResult(true);
        assertEquals("Course Purchased", buy());
        RecyclerView myCourses = buildActivity(MyCoursesActivity.class).setup().get().findViewById(R.id.allCoursesRecyclerView);
        StubBackend.waitFor(() -> myCourses.getAdapter() != null);
        // After a successful purchase, My Courses lists exactly one course.
        assertEquals(1, myCourses.getAdapter().getItemCount());
    }

    @Test
    public void serverRefusalCancels() {
        Checkout.setTestPaymentResult(true);
        // The intent is built directly with package id "999"; the expected result is a cancelled
        // payment screen and a toast carrying the refusal text.
        ShadowActivity payment = pay(new Intent(app, RazorPayActivity.class).putExtra("courseId", "2")
                .putExtra("coursePrice", "499").putExtra("coursePackageId", "999"));
        assertEquals(Activity.RESULT_CANCELED, payment.getResultCode());
        assertEquals("Invalid package for this course", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void freePdfShowsItsPages() {
        FreePdfActivity freePdf = buildActivity(FreePdfActivity.class).setup().get();
        RecyclerView recyclerView = freePdf.findViewById(R.id.freePdfRecyclerView);
        StubBackend.waitFor(() -> recyclerView.getAdapter() != null);
        // Reuses DownloadsTest.firstRow to lay out the list and click its first entry.
        DownloadsTest.firstRow(recyclerView).performClick();
        PDF_View pdfView = buildActivity(PDF_View.class, shadowOf(freePdf).getNextStartedActivity()).setup().get();
        StubBackend.waitFor(() -> pdfView.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Once the progress bar is gone, the pages layout must hold two page views.
        assertEquals(2, ((ViewGroup) pdfView.findViewById(R.id.pagesLayout)).getChildCount());
    }

    @Test
    public void scanResultOpensItsUri() {
        // Camera permission and the camera feature are both set before the dashboard is built, so
        // the scan button starts the scanner for a result.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        DashboardActivity dashboard = buildActivity(DashboardActivity.class).setup().get();
        dashboard.findViewById(R.id.scanQReButton).performClick();
        Intent scan = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        // A RESULT_OK carrying the scanned text under Intents.Scan.RESULT must make the dashboard
        // start ACTION_VIEW with that text as its data.
        shadowOf(dashboard).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "https://coaching.example/qr"));
        Intent opened = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://coaching.example/qr", opened.getDataString());
    }
}
