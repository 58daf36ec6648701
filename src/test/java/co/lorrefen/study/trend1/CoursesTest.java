/*
 * Drives the course screens end to end under Robolectric against StubBackend, which starts with a
 * user logged in before each test and stops after it. Static helpers lay out the window, find
 * views by their exact text, click the nearest clickable ancestor and check the next started
 * activity; DashboardTest reuses them. Data reaches the screens asynchronously, so each step waits
 * through StubBackend.waitFor for rows or text before acting. A tap only records the intent it
 * starts under Robolectric, so the tests open the next screen themselves from that intent.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;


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
public class CoursesTest {

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        // Each test begins logged in as user "1". A test can log in again as another user, as the
        // my-courses test does.
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "1", "Asha Verma");
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the screen is live when
        // returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the list holds that many rows. */
    static void awaitRows(Activity activity, int listId, int rows) {
        StubBackend.waitFor(() -> {
            RecyclerView list = activity.findViewById(listId);
            // A list with no adapter yet counts as not ready.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == rows;
        });
    }

    /** The first view showing exactly that text, after a layout pass. */
    static View find(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out the decor view at a fixed 1920-pixel square gives lists and
        // pagers a size, so they build their child views before the search.
        int size = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
        root.measure(size, size);
        root.layout(0, 0, 1920, 1920);
        return find(root, text);
    }

    static View find(View view, String text) {
        // Only a view that is shown matches, so text inside a hidden view or under a hidden parent
        // is ignored.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        View found = null;
        // The found == null check ends the depth-first walk at the first match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    /** Clicks the nearest view (itself or a parent) that listens for clicks. */
    static void tap(View view) {
        // The view or one of its ancestors must have a click listener. Text views inside rows are
        // tapped this way.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static View rowOf(View view) {
        // Gives the row view that holds the given view, so a later search stays inside one row.
        // The download buttons need this because every row has one.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.searchEditText)).setText(text);
    }

    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so repeated calls check launches
        // in the order they happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static Dialog awaitBuyDialog(Dialog previous) {
        // The check against previous skips a dialog already seen. A buy dialog is recognised by
        // its buyButton.
        StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().findViewById(R.id.buyButton) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Course 1's Mathematics tabs, once both lists have loaded. */
    private VideoPdfTabViewActivity mathematicsTabs(Intent intent) {
        // A null intent opens course 1's Mathematics subject as if reached from all courses.
        VideoPdfTabViewActivity tabs = open(VideoPdfTabViewActivity.class, intent != null ? intent : new Intent().putExtra("activityName", "allCourse")
                .putExtra("courseId", "1").putExtra("subjectId", "1").putExtra("subjectName", "Mathematics"));
        // Waits for one row from each tab, the video list and the PDF list.
        StubBackend.waitFor(() -> find(tabs, "Number System Basics") != null && find(tabs, "Number System Notes") != null);
        return tabs;
    }

    @Test
    public void allCoursesLeadToSearchableSubjectsAndTheirTabs() {
        AllCoursesActivity courses = open(AllCoursesActivity.class, new Intent());
        // The backend lists three courses. The free batch opens its subjects with courseId 1 in
        // allCourse mode.
        awaitRows(courses, R.id.allCoursesRecyclerView, 3);
        tap(find(courses, "Foundation Batch (Free)"));
        Intent intent = started(courses, PlayListActivity.class);
        assertEquals("1", intent.getStringExtra("courseId"));
        assertEquals("allCourse", intent.getStringExtra("activityName"));

        PlayListActivity subjects = open(PlayListActivity.class, intent);
        awaitRows(subjects, R.id.allCoursesRecyclerView, 2);
        // Searching "ma" keeps Mathematics and drops English, leaving one of the two subject rows.
        search(subjects, "ma");
        awaitRows(subjects, R.id.allCoursesRecyclerView, 1);
        assertNull(find(subjects, "English"));
        tap(find(subjects, "Mathematics"));
        intent = started(subjects, VideoPdfTabViewActivity.class);

        VideoPdfTabViewActivity tabs = mathematicsTabs(intent);
        assertEquals("Mathematics", ((TextView) tabs.findViewById(R.id.headerTitleTextView)).getText().toString());
        assertTrue(find(tabs, "Videos") != null && find(tabs, "PDF") != null);
    }

    @Test
    public void freeTabRowsOpenLockedOnesSellAndSearchGoesToTheShownTab() {
        VideoPdfTabViewActivity tabs = mathematicsTabs(null);
        // A free video row starts the player with its video id and event id.
        tap(find(tabs, "Number System Basics"));
        Intent play = started(tabs, ExoPlayerLiveActivity.class);
        assertEquals("mathIntro01", play.getStringExtra("videoId"));
        assertEquals("1001", play.getStringExtra("eventId"));

        // A locked video opens the buy dialog and starts no screen, which the null check on the
        // next started activity confirms.
        tap(find(tabs, "Percentages Made Easy"));
        Dialog dialog = awaitBuyDialog(null);
        assertNull(shadowOf(tabs).getNextStartedActivity());
        // Buy without tapping a plan sends the preselected last plan, package 102.
        dialog.findViewById(R.id.buyButton).performClick();
        Intent pay = started(tabs, RazorPayActivity.class);
        assertEquals("1", pay.getStringExtra("courseId"));
        assertEquals("102", pay.getStringExtra("coursePackageId"));

        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        // On the PDF tab, a locked PDF also brings up a new buy dialog, and a free one starts
        // PDF_View.
        tap(find(tabs, "Percentage Practice Sheet"));
        awaitBuyDialog(dialog);
        tap(find(tabs, "Number System Notes"));
        // The expected address is the server_url system property followed by adminImage/pdfFile/
        // and the file name.
        assertEquals(System.getProperty("server_url") + "adminImage/pdfFile/number_system_notes.pdf",
                started(tabs, PDF_View.class).getStringExtra("pdf"));

        // The search filters only the PDF tab now shown. The notes go and the sheet stays, while
        // the video tab keeps rows that lack the word.
        search(tabs, "sheet");
        StubBackend.waitFor(() -> find(tabs, "Number System Notes") == null);
        assertTrue(find(tabs, "Percentage Practice Sheet") != null && find(tabs, "Percentages Made Easy") != null);
    }

    @Test
    public void downloadsAskForStorageThenQueueTheLowestStream() {
        VideoPdfTabViewActivity tabs = mathematicsTabs(null);
        View videoRow = rowOf(find(tabs, "Number System Basics"));
        tap(find(videoRow, "Download"));
        // Without a grant, Download only requests a storage permission.
        assertTrue(shadowOf(tabs).getLastRequestedPermission().requestedPermissions[0].contains("STORAGE"));

        ((ViewPager) tabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        tap(find(rowOf(find(tabs, "Number System Notes")), "Download"));
        ShadowActivity.PermissionsRequest request = shadowOf(tabs).getLastRequestedPermission();
        // Answering with both permissions denied makes the screen toast "Permission denied".
        tabs.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, the same button goes ahead. The wait covers the
        // asynchronous start of the downloads screen.
        tap(find(videoRow, "Download"));
        StubBackend.waitFor(() -> shadowOf(tabs).peekNextStartedActivity().getComponent() != null);
        Intent download = started(tabs, DownloadsTabViewActivity.class);
        // The intent carries the 360p stream address, the VIDEO type and tab 0.
        assertTrue(download.getStringExtra("videoStreamURL").endsWith("/media/mathIntro01/360p.mp4"));
        assertEquals("VIDEO", download.getStringExtra("downloadType"));
        assertEquals(0, download.getIntExtra("selectedTab", -1));
    }

    @Test
    public void myCoursesShowOnlyBoughtCoursesInMyCourseMode() {
        MyCoursesActivity none = open(MyCoursesActivity.class, new Intent());
        // The default user has bought nothing, so the empty message shows.
        StubBackend.waitFor(() -> find(none, "You have not purchased any course yet") != null);

        // User "2" owns one course, which opens its subjects in myCourse mode.
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "2", "Ravi Kumar");
        MyCoursesActivity mine = open(MyCoursesActivity.class, new Intent());
        awaitRows(mine, R.id.allCoursesRecyclerView, 1);
        tap(find(mine, "SSC Science & Reasoning"));
        assertEquals("myCourse", started(mine, PlayListActivity.class).getStringExtra("activityName"));
    }

    @Test
    public void freeVideosAndPdfsListFilterAndOpen() {
        FreeVideoActivity videos = open(FreeVideoActivity.class, new Intent());
        // Six free videos load. "MOTION" in capitals still matches one, so the filter ignores
        // case.
        awaitRows(videos, R.id.freeVideoRecyclerView, 6);
        search(videos, "MOTION");
        awaitRows(videos, R.id.freeVideoRecyclerView, 1);
        tap(find(videos, "Motion and Force"));
        assertEquals("sciPhys0001", started(videos, ExoPlayerLiveActivity.class).getStringExtra("videoId"));

        FreePdfActivity pdfs = open(FreePdfActivity.class, new Intent());
        // Six free PDFs are narrowed to one by "grammar", and its tap opens that file in PDF_View.
        awaitRows(pdfs, R.id.freePdfRecyclerView, 6);
        search(pdfs, "grammar");
        awaitRows(pdfs, R.id.freePdfRecyclerView, 1);
        tap(find(pdfs, "Grammar Rules Handout"));
        assertTrue(started(pdfs, PDF_View.class).getStringExtra("pdf").endsWith("adminImage/pdfFile/grammar_rules.pdf"));
    }

    @Test
    public void topCoursesListTheTopCourses() {
        TopCoursesActivity top = open(TopCoursesActivity.class, new Intent());
        // Two top courses load, one of them the science and reasoning course.
        awaitRows(top, R.id.allCoursesRecyclerView, 2);
        assertTrue(find(top, "SSC Science & Reasoning") != null);
    }
}
