/*
 * Robolectric tests that drive the test-series screens against the in-process stub backend. Each
 * test gets a fresh server and a signed-in user. The tests then open activities from the intents
 * the previous screen started, and wait on the main looper until data from the backend has been
 * shown. Together they cover the free-test list and its search, taking and submitting a test, the
 * result and solutions screens, and the test-series catalogue with its buy and filter paths.
 */
package co.lorrefen.study.trend1;

import static co.lorrefen.study.trend1.CoursesTest.open;
import static co.lorrefen.study.trend1.CoursesTest.search;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TestSeriesTest {

    /**
     * User "1" is signed in as "Asha Verma", which is the name the top-rank row is checked against
     * later.
     */
    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "1", "Asha Verma");
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    /**
     * Returns the list once exactly count rows are on screen. Rows come from an asynchronous
     * backend call, so each poll forces a full-screen measure and layout. The RecyclerView only
     * creates child views during layout, which means count can only match rows that fit within
     * 1920 px.
     */
    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView rv = activity.findViewById(id);
        StubBackend.waitFor(() -> {
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 1920);
            return rv.getChildCount() == count;
        });
        return rv;
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Opens test "301" and waits until the header reads "Q1/5", which shows its questions have
     * arrived and the first one is displayed.
     */
    private static TestQuestionsActivity takeTest() {
        TestQuestionsActivity test = open(TestQuestionsActivity.class, new Intent().putExtra("testId", "301"));
        StubBackend.waitFor(() -> text(test, R.id.questionTextView).startsWith("Q1/5"));
        return test;
    }

    /**
     * option is a zero-based index into the radio group's children.
     */
    private static void pick(TestQuestionsActivity test, int option) {
        ((RadioGroup) test.findViewById(R.id.optionsRadioGroup)).getChildAt(option).performClick();
    }

    /**
     * Waits for the result screen to be started for a result. peek leaves that intent queued, and
     * get then takes it, so a later submit would see only newer starts.
     */
    private static Intent submit(TestQuestionsActivity test) {
        test.findViewById(R.id.submitButton).performClick();
        StubBackend.waitFor(() -> shadowOf(test).peekNextStartedActivityForResult() != null);
        return shadowOf(test).getNextStartedActivityForResult().intent;
    }

    @Test
    public void freeTestsAreListedSearchedAndStarted() {
        TestSeriesActivity series = open(TestSeriesActivity.class, new Intent());
        // The button only starts TestDetailListActivity, so the test opens it by hand from the
        // intent the series screen started.
        series.findViewById(R.id.freeTestSeriesButton).performClick();
        TestDetailListActivity list = open(TestDetailListActivity.class, shadowOf(series).getNextStartedActivity());
        RecyclerView rv = rows(list, R.id.testDetailListRecyclerView, 2);
        assertEquals("Quick Quiz: Arithmetic", text(rv.getChildAt(0), R.id.testNameTextView));
        assertEquals("3 Questions", text(rv.getChildAt(0), R.id.totalQuestionsTextView));

        search(list, "SCIENCE");
        // After the search filter, exactly one row must remain. Clicking it has to start the
        // question screen for test "303".
        rows(list, R.id.testDetailListRecyclerView, 1).getChildAt(0).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TestQuestionsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("303", started.getStringExtra("testId"));
    }

    @Test
    public void finishedTestShowsItsResultThenTheSolutions() {
        TestQuestionsActivity test = takeTest();
        // Walk-through of the answers: Q1 option 1 (right), Q2 option 2, Q3 skipped, Q4 option 1
        // (right). Then it goes back twice to Q2 and overwrites its answer with option 0 (wrong).
        // That leaves 3 attempted, 2 correct and 2 marks out of 5.
        pick(test, 1); // Maths, right
        test.findViewById(R.id.nextButton).performClick();
        pick(test, 2); // Maths, right, changed below
        test.findViewById(R.id.nextButton).performClick();
        test.findViewById(R.id.nextButton).performClick();
        pick(test, 1); // Reasoning, right
        test.findViewById(R.id.previousButton).performClick();
        test.findViewById(R.id.previousButton).performClick();
        pick(test, 0); // Maths, wrong
        Intent started = submit(test);

        TestResultActivity result = open(TestResultActivity.class, started);
        // The backend ranks by counting stored results for the test with strictly more marks, plus
        // one. "3/3" therefore means two other results beat 2 marks, and three exist counting this
        // one.
        assertEquals("3/3", text(result, R.id.rankTextView));
        assertEquals("2/5", text(result, R.id.marksTextView));
        // Accuracy is correct over attempted, 2/3, shown to two decimals.
        assertEquals("66.67%", text(result, R.id.accuracyTextView));
        assertEquals("Attempt : 3", text(result, R.id.attemptTextView));
        assertEquals("Correct : 2", text(result, R.id.correctTextView));
        LinearLayout subjects = result.findViewById(R.id.subjectWiseLinearLayout);
        assertEquals(2, subjects.getChildCount());
        View maths = subjects.getChildAt(0);
        // Maths holds Q1, Q2 and Q3. Only Q1 is right, so 1 of 3 gives 33%.
        assertEquals("Maths 3 1 33%", text(maths, R.id.subjectNameTextView) + " " + text(maths, R.id.questionsTextView)
                + " " + text(maths, R.id.correctTextView) + " " + text(maths, R.id.percentageTextView));
        LinearLayout top = result.findViewById(R.id.topRankLinearLayout);
        // The top-rank list is fetched separately after the result screen opens, hence the wait.
        StubBackend.waitFor(() -> top.getChildCount() == 3);
        // Sorted by marks descending, this user is last. The backend's percentage is 2 * 100 / 5 =
        // 40.
        assertEquals("Asha Verma 40%", text(top.getChildAt(2), R.id.nameTextView) + " " + text(top.getChildAt(2), R.id.percentageTextView));

        result.findViewById(R.id.viewSolutionsButton).performClick();
        // Robolectric does not return results by itself, so the result screen's code and intent
        // are passed back to the question screen by hand. That switches the question screen into
        // review mode.
        shadowOf(test).receiveResult(started, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertEquals(View.GONE, test.findViewById(R.id.submitButton).getVisibility());
        assertEquals("Right answer: 36\nYour answer: 36", text(test, R.id.solutionTextView));
        assertFalse(((RadioGroup) test.findViewById(R.id.optionsRadioGroup)).getChildAt(0).isEnabled());
        test.findViewById(R.id.nextButton).performClick();
        // Shows the overwritten answer for Q2 (option 0), not the first pick.
        assertEquals("Right answer: 18\nYour answer: 16", text(test, R.id.solutionTextView));
        test.findViewById(R.id.nextButton).performClick();
        // Q3 was skipped, so no answer is recorded for it.
        assertEquals("Right answer: 60 km/h\nYour answer: Not answered", text(test, R.id.solutionTextView));
    }

    @Test
    public void unansweredTestScoresZeroAccuracyAndBackFromResultClosesIt() {
        TestQuestionsActivity test = takeTest();
        Intent started = submit(test);
        // With nothing picked, attempts are 0 and accuracy is expected as 0.0. assertEquals with a
        // zero delta would fail on NaN.
        assertEquals(0, started.getIntExtra("attempt", -1));
        assertEquals(0.0, started.getDoubleExtra("accuracy", -1), 0);
        // Rank "3" at 0 marks means two stored results for this test scored above zero.
        assertEquals("3", started.getStringExtra("rank"));

        TestResultActivity result = open(TestResultActivity.class, started);
        result.onBackPressed();
        // Backing out of the result screen, once its result is delivered, must finish the question
        // screen too.
        shadowOf(test).receiveResult(started, shadowOf(result).getResultCode(), shadowOf(result).getResultIntent());
        assertTrue(test.isFinishing());
    }

    @Test
    public void testSeriesListShowsBuyForLockedCoursesAndFilters() {
        Intent all = new Intent().putExtra("fetchType", "allTest").putExtra("label", "All Test Series");
        TestSeriesListActivity list = open(TestSeriesListActivity.class, all);
        RecyclerView rv = rows(list, R.id.courseRecyclerView, 2);
        View locked = rv.getChildAt(0), open = rv.getChildAt(1);
        assertEquals("SSC CGL Test Series 2026", text(locked, R.id.courseNameTextView));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.buyNowButton).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.buyNowButton).getVisibility());

        locked.findViewById(R.id.relativeLayout).performClick();
        // A locked course's row starts nothing; only Buy Now leads on.
        assertNull(shadowOf(list).getNextStartedActivity());
        locked.findViewById(R.id.buyNowButton).performClick();
        // The buy dialog's button may appear only after the course's plans load, so the wait
        // checks for the button, not just the dialog.
        StubBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.buyButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        // Buying only starts the payment screen, which is never run here, so course "11" stays
        // unpurchased.
        Intent pay = shadowOf(list).getNextStartedActivity();
        assertEquals("11", pay.getStringExtra("courseId"));
        assertEquals("112", pay.getStringExtra("coursePackageId"));

        search(list, "free");
        rows(list, R.id.courseRecyclerView, 1).getChildAt(0).performClick();
        assertEquals("12", shadowOf(list).getNextStartedActivity().getStringExtra("courseId"));

        // "myTest" lists free series plus purchased ones. Since nothing was bought, only the free
        // series is expected.
        TestSeriesListActivity mine = open(TestSeriesListActivity.class, new Intent().putExtra("fetchType", "myTest").putExtra("label", "My"));
        assertEquals("Free Mock Test Series", text(rows(mine, R.id.courseRecyclerView, 1).getChildAt(0), R.id.courseNameTextView));
    }
}
