/*
 * Exercises live classes against the stub backend: the list screen's search, join and buy paths,
 * and the live player screen's quality switch, fullscreen toggle, comments, retry timer and
 * countdown. setUp swaps System.out for an autoflushing byte buffer, and logged counts lines in it
 * that record the app's requests to the backend; tearDown stops the backend before restoring the
 * stream. Helpers lay out RecyclerViews at a fixed size so view holders exist, read the current
 * media file name and collect comment texts. Another helper counts unreleased players by their
 * volume-change receivers. Time-driven behaviour is tested by advancing the main looper's clock
 * with ShadowLooper, while settle lets real time pass without moving that clock.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LiveClassTest {

    /** The stub server's log: what the app asked. */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void setUp() throws Exception {
        // The real stream is kept so tearDown can put it back; autoflush makes each println reach
        // the buffer at once for logged.
        stdout = System.out;
        System.setOut(new PrintStream(log, true));
        StubBackend.start();
        // as Android does at app start from the library's manifest entry
    }

    @After
    public void tearDown() {
        StubBackend.stop();
        System.setOut(stdout);
    }

    private int logged(String text) {
        // Counts occurrences by splitting on the quoted text: limit -1 keeps trailing empty
        // pieces, so n matches always give n+1 parts. For example, "a X b X" split on "X" gives
        // three parts, so 2 is returned. Pattern.quote stops characters such as "(" or "->" from
        // acting as regex syntax.
        return log.toString().split(Pattern.quote(text), -1).length - 1;
    }

    private static RecyclerView laidOut(RecyclerView rv) {
        // EXACTLY specs give a fixed 1080×1920 size; findViewHolderForAdapterPosition returns null
        // for rows that layout did not create, so rows past that height cannot be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv;
    }

    private ExoPlayerLiveActivity open(String videoId, String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoPlayerLiveActivity.class)
                .putExtra("videoId", videoId).putExtra("videoTitle", "Live").putExtra("eventId", eventId);
        return Robolectric.buildActivity(ExoPlayerLiveActivity.class, intent).setup().get();
    }

    /** Players not yet released: each listens for volume changes until then. */
    private static long players() {
        // A released player's receiver is unregistered, so the count falls as players are
        // released.
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction("android.media.VOLUME_CHANGED_ACTION")).count();
    }

    private static String playing(ExoPlayerLiveActivity a) {
        Player player = ((PlayerView) a.findViewById(R.id.exoplayer)).getPlayer();
        // Takes the last URI segment of the current item, for example "360p.mp4" from a URI ending
        // in "/360p.mp4".
        return player.getCurrentMediaItem().playbackProperties.uri.getLastPathSegment();
    }

    private static List<String> comments(ExoPlayerLiveActivity a) {
        RecyclerView rv = laidOut(a.findViewById(R.id.commentRecyclerView));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each comment row's root view is cast to TextView; the texts come out in adapter
            // order.
            texts.add(((TextView) rv.findViewHolderForAdapterPosition(i).itemView).getText().toString());
        }
        return texts;
    }

    private static String joined(LiveClassActivity a, RecyclerView rv, int row) {
        // Clicks the row, consumes the started intent and returns videoId, eventId and title
        // joined by spaces, such as "liveNowMt01 3001 Live: Profit & Loss Marathon".
        rv.findViewHolderForAdapterPosition(row).itemView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(ExoPlayerLiveActivity.class.getName(), started.getComponent().getClassName());
        return started.getStringExtra("videoId") + " " + started.getStringExtra("eventId") + " " + started.getStringExtra("videoTitle");
    }

    @Test
    public void listsSearchesJoinsBoughtOrFreeClassesAndOffersTheOthers() {
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "2", "Ravi Kumar"); // owns course 2
        LiveClassActivity a = Robolectric.buildActivity(LiveClassActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.liveClassRecyclerView);
        // The list shows three classes once the backend's answer is bound.
        StubBackend.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);

        ((EditText) a.findViewById(R.id.searchEditText)).setText("PHYSICS");
        // The query leaves one row, and clearing it brings all three back, so the filter runs on
        // every text change.
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 1);
        ((EditText) a.findViewById(R.id.searchEditText)).setText("");
        StubBackend.waitFor(() -> rv.getAdapter().getItemCount() == 3);

        assertEquals("liveNowMt01 3001 Live: Profit & Loss Marathon", joined(a, laidOut(rv), 0));
        // rv stays laid out after the first call, so row 2 can be clicked without laying it out
        // again.
        assertEquals("liveFreeEn3 3003 Live: Free English Grammar Class", joined(a, rv, 2));

        // course 3 is not bought: the buy dialog, paid through LiveClassActivity
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The buy dialog fills in from a backend answer, so the test waits for its buy button; the
        // started intent then shows payment is launched from LiveClassActivity with courseId "3".
        StubBackend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buyButton) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.buyButton).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(RazorPayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("courseId"));
    }

    @Test
    public void liveClassPlaysLowestFirstSwitchesQualityAndKeepsComments() {
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "2", "Ravi Kumar");
        ExoPlayerLiveActivity a = open("liveNowMt01", "3001");
        // A live class hides the waiting layout and shows the comment area; both must hold before
        // the test goes on.
        StubBackend.waitFor(() -> a.findViewById(R.id.waitingBaseTimeRelativeLayout).getVisibility() == View.GONE
                && a.findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE);
        // Exactly one entry is logged for user 2 and event 3001, so opening the screen reports
        // joining once.
        StubBackend.waitFor(() -> logged("(user 2) enter event 3001") == 1);
        assertEquals("360p.mp4", playing(a)); // the 240p entry added from the 360p stream

        a.findViewById(R.id.quality_button).performClick();
        ShadowAlertDialog quality = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog offers four qualities from lowest to highest; item 3 is 720p, and picking it
        // switches the player's file.
        assertArrayEquals(new String[] {"240p", "360p", "480p", "720p"},
                Arrays.stream(quality.getItems()).map(CharSequence::toString).toArray());
        quality.clickOnItem(3);
        assertEquals("720p.mp4", playing(a));
        View playerView = a.findViewById(R.id.exoplayer), fullscreen = a.findViewById(R.id.exo_fullscreen_button);
        // The first click shows the fullscreen dialog; the second must put the same player view
        // back into main_media_frame.
        fullscreen.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        fullscreen.performClick();
        assertEquals(a.findViewById(R.id.main_media_frame), playerView.getParent());

        EditText comment = a.findViewById(R.id.commentEditText);
        a.findViewById(R.id.sendCommentButton).performClick();
        // Sending with an empty field only sets an error on the field.
        assertEquals("Please enter message", comment.getError().toString());
        for (String message : new String[] {"Hello", "  Is this on the test?  "}) {
            // The count of successful sends is taken before each send and awaited at one more, so
            // each message is confirmed before the next is typed.
            int sent = logged("tag=sendComment -> status true");
            comment.setText(message);
            a.findViewById(R.id.sendCommentButton).performClick();
            StubBackend.waitFor(() -> logged("tag=sendComment -> status true") == sent + 1);
        }
        assertEquals("", comment.getText().toString());
        // The field is cleared after sending, and the list holds the trimmed text with the newest
        // message first.
        assertEquals(List.of("Is this on the test?", "Hello"), comments(a));

        a.onBackPressed();
        // Leaving by back press logs exactly one exit for the event.
        StubBackend.waitFor(() -> logged("(user 2) exit event 3001") == 1);

        // A new screen for the same event shows both comments, so they come back from the backend
        // rather than from the closed activity.
        ExoPlayerLiveActivity again = open("liveNowMt01", "3001");
        StubBackend.waitFor(() -> again.findViewById(R.id.commentLayout).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Is this on the test?", "Hello"), comments(again)); // newest first, at the bottom
    }

    @Test
    public void classPastItsStartButOfflineRetriesOnceAMinuteUntilLeft() throws Exception {
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "2", "Ravi Kumar");
        ActivityController<ExoPlayerLiveActivity> controller = Robolectric.buildActivity(ExoPlayerLiveActivity.class,
                new Intent().putExtra("videoId", "liveLateCh4").putExtra("videoTitle", "Live").putExtra("eventId", "3002")).setup();
        PlayerView view = controller.get().findViewById(R.id.exoplayer);
        TextView message = controller.get().findViewById(R.id.messageTextView);
        // The message the screen shows while the class is past its start but not yet broadcasting.
        String reason = "The teacher has not started this class yet.";
        StubBackend.waitFor(() -> message.getText().toString().equals(reason));
        Player waiting = view.getPlayer();
        // Real time passes without moving the looper clock, so no retry is due and the player must
        // be the same object.
        settle();
        assertSame(waiting, view.getPlayer());

        // Clearing the message makes the wait below pass only on a fresh answer after the retry.
        message.setText("");
        // One minute of looper time triggers the retry: a new player appears, and players() at 1
        // shows the old one was released.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        StubBackend.waitFor(() -> message.getText().toString().equals(reason));
        assertNotSame(waiting, view.getPlayer());
        assertEquals(1, players()); // the earlier one is released

        // After the exit tap and full teardown, two more minutes pass and the player must be
        // unchanged, so no retry runs once the screen is left.
        controller.get().findViewById(R.id.relativeExitApp).performClick();
        Player last = view.getPlayer();
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(120, TimeUnit.SECONDS);
        assertSame(last, view.getPlayer());

        // left before the first answer came
        ActivityController<ExoPlayerLiveActivity> early = Robolectric.buildActivity(ExoPlayerLiveActivity.class, controller.getIntent());
        // The whole lifecycle runs with no idling in between, so the backend's first answer can
        // only arrive after destroy; a second of settling plus a minute of clock must then leave
        // the player unchanged.
        early.create().start().resume().pause().stop().destroy();
        PlayerView earlyView = early.get().findViewById(R.id.exoplayer);
        Player earlyPlayer = earlyView.getPlayer();
        settle();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertSame(earlyPlayer, earlyView.getPlayer());
    }

    /** Runs the main looper for a second of real time without moving its clock. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms make about one second; each round runs only tasks already due,
        // and the sleep gives other threads time to post their answers.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    @Test
    public void classNotLiveYetShowsStartTimeInIstAndARunningCountdown() {
        StubBackend.logIn(RuntimeEnvironment.getApplication(), "2", "Ravi Kumar");
        // The expected start, 90 minutes from now, against which the shown start time and
        // countdown are checked.
        long starts = System.currentTimeMillis() + 90 * 60 * 1000;
        ExoPlayerLiveActivity a = open("liveSoonSc2", "3002");
        TextView timer = a.findViewById(R.id.timerTextView);
        StubBackend.waitFor(() -> timer.getVisibility() == View.VISIBLE && !timer.getText().toString().isEmpty());

        assertEquals("This live event will begin soon.", ((TextView) a.findViewById(R.id.messageTextView)).getText().toString());
        SimpleDateFormat ist = new SimpleDateFormat("MMM dd, hh:mm a", Locale.ENGLISH);
        ist.setTimeZone(TimeZone.getTimeZone("Asia/Kolkata"));
        String shown = ((TextView) a.findViewById(R.id.startTimeTextView)).getText().toString();
        // The shown minute may be that of starts or of ten seconds earlier, because the two clock
        // readings differ slightly. For example, a start at 10:30:05 gives 10:30 either way, but
        // at 10:30:04 the earlier reading gives 10:29.
        assertTrue(shown, List.of(ist.format(new Date(starts)), ist.format(new Date(starts - 10000))).contains(shown));

        String before = timer.getText().toString();
        // Less than 90 minutes remain, so the countdown reads 1:29 plus seconds.
        assertTrue(before, before.matches("1:29:\\d+"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds of looper time must change the text, showing the countdown ticks.
        assertTrue(timer.getText().toString(), !timer.getText().toString().equals(before));
    }
}
