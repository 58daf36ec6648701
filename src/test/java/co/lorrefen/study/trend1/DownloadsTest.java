/*
 * Exercises the offline-download flow for course 2, subject 3 under Robolectric. On a given tab of
 * the course's tab screen, the test taps the first row's download control and replays the intent
 * that screen starts into the downloads screen. The shared download helper checks several things:
 * the selected tab, the queued DownloadManager request's source URL and destination file, and the
 * row's state before and after a completion broadcast. It also checks that reopening the screen
 * neither queues a second request nor adds a second row. Each test then checks what a tap on the
 * finished row opens, against the file path the helper leaves in a field.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.framework.Constant;

import com.google.android.material.tabs.TabLayout;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by download and read by the tests' assertions after it returns, so it is only meaningful
     * once download has run.
     */
    private String path;

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.logIn(app, "2", "Ravi Kumar");
        // Both storage permissions are granted before any activity is built, so every screen sees
        // them as already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    static View firstRow(RecyclerView recyclerView) {
        // A spec of 0 is MeasureSpec UNSPECIFIED with size 0; the layout call that follows at
        // 1080×1920 is what makes the RecyclerView create its row views, and without it
        // getChildAt(0) returns null.
        recyclerView.measure(0, 0);
        recyclerView.layout(0, 0, 1080, 1920);
        return recyclerView.getChildAt(0);
    }

    private static String state(RecyclerView list) {
        return ((TextView) firstRow(list).findViewById(R.id.stateTextView)).getText().toString();
    }

    /** Downloads a tab's first row of course 2, subject 3, to its end; returns what a tap on it opens. */
    private Intent download(int tab, int buttonId, String fileName) {
        // The expected file sits in the app's external files directory under
        // Constant.HIDDEN_FOLDER_NAME; the request's destination and the opened file are both
        // compared with this path.
        path = new File(app.getExternalFilesDir(Constant.HIDDEN_FOLDER_NAME), fileName).getPath();
        VideoPdfTabViewActivity tabs = buildActivity(VideoPdfTabViewActivity.class, new Intent(app, VideoPdfTabViewActivity.class)
                .putExtra("activityName", "myCourse").putExtra("courseId", "2").putExtra("subjectId", "3")).setup().get();
        // Fragment index is taken to match the tab index: the video test passes 0 and the PDF test
        // passes 1.
        RecyclerView rows = tabs.getSupportFragmentManager().getFragments().get(tab).requireView().findViewById(R.id.videoRecyclerView);
        StubBackend.waitFor(() -> rows.getAdapter() != null);
        firstRow(rows).findViewById(buttonId).performClick();
        // The intent started by the tab screen is the one that opens the downloads screen, so the
        // test waits for it before consuming it.
        StubBackend.waitFor(() -> shadowOf(tabs).peekNextStartedActivity() != null);
        Intent downloads = shadowOf(tabs).getNextStartedActivity();

        ActivityController<DownloadsTabViewActivity> controller = buildActivity(DownloadsTabViewActivity.class, downloads).setup();
        // The downloads screen must open on the same tab the download came from.
        assertEquals(tab, ((TabLayout) controller.get().findViewById(R.id.tabLayout)).getSelectedTabPosition());
        RecyclerView list = controller.get().findViewById(R.id.downloadsRecyclerView);
        assertEquals("Downloading...", state(list));
        ShadowDownloadManager downloadManager = shadowOf(app.getSystemService(DownloadManager.class));
        // Index 0 is the first queued request; the completion broadcast below names download id 0
        // to finish it.
        DownloadManager.Request request = downloadManager.getRequest(0);
        assertEquals(downloads.getStringExtra("videoStreamURL"), shadowOf(request).getUri().toString());
        assertEquals(path, shadowOf(request).getDestination().getPath());

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        // Robolectric's main looper is paused, so the broadcast is only delivered when it is idled
        // here.
        ShadowLooper.idleMainLooper();
        // Running pause and resume again makes the screen re-read its rows, after which the row
        // must read "Downloaded".
        controller.pause().resume();
        assertEquals("Downloaded", state(list));
        // The activity this tap starts is read at the end from the first controller's shadow.
        firstRow(list).performClick();

        // A second downloads screen is built from the same intent; the request count must still be
        // 1 and it must show a single row, so reopening neither re-queues nor duplicates.
        RecyclerView again = buildActivity(DownloadsTabViewActivity.class, downloads).setup().get().findViewById(R.id.downloadsRecyclerView);
        assertEquals(1, downloadManager.getRequestCount());
        assertEquals(1, again.getAdapter().getItemCount());
        // Returns the intent started by the tap on the finished row; getNextStartedActivity also
        // removes it from the queue.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void pdfOpensInPdfView() {
        // Tab 1 is the PDF list; the tap must open PDF_View with the stored path in its "pdf"
        // extra.
        Intent opened = download(1, R.id.downloadPdfRelativeLayout, "physics_formulas.pdf" + Constant.PDF_EXTENSION);
        assertEquals(PDF_View.class.getName(), opened.getComponent().getClassName());
        assertEquals(path, opened.getStringExtra("pdf"));
    }

    @Test
    public void videoOpensInVideoPlayer() {
        Intent opened = download(0, R.id.downloadTextView, "sciPhys0001" + Constant.VIDEO_EXTENSION);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("video/*", opened.getType());
        assertEquals(path, opened.getData().getPath());
    }
}
