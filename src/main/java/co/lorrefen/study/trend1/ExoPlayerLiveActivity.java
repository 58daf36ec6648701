/*
 * Plays a live video in an ExoPlayer view, with a list of the user's own comments, a quality
 * picker and a fullscreen dialog. onResume builds a new player and starts stream extraction for
 * the intent's videoId. On success the muxed streams become the quality list and the first entry
 * after sorting plays. On failure a waiting panel shows the reason and, for a scheduled event, a
 * countdown plus timers that rerun extraction. The isPlaying flag, shared by the extraction
 * callbacks and the timers, stops retries once playback starts, while RunApi posts keyed by the
 * intent's eventId load and send comments, check the device and report entering and leaving.
 */
package co.lorrefen.study.trend1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.LogUtils;
import co.lorrefen.study.trend1.adapter.PlayerResponse;
import co.lorrefen.study.trend1.adapter.SortByHeight;
import co.lorrefen.study.trend1.application.CommentAdapter;
import co.lorrefen.study.trend1.application.YoutubeMeta;
import co.lorrefen.study.trend1.encypt.YTSubtitles;
import co.lorrefen.study.trend1.players.exo.ExtractorException;
import co.lorrefen.study.trend1.players.exo.YoutubeStreamExtractor;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.model.YTMedia;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.DateTimeUtil;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All callbacks here (extraction, RunApi, timers, clicks) write to the same view fields, so init
 * must run before any of them can fire.
 */
public class ExoPlayerLiveActivity extends BaseActivity {

    /**
     * Replaced on every initExoPlayer call, so code that holds the player must read this field
     * rather than keep a reference.
     */
    private SimpleExoPlayer player;
    /**
     * Built once in onCreate and reused by buildMediaSource for every source, including quality
     * switches.
     */
    private DataSource.Factory dataSourceFactory;
    private MediaSource mVideoSource;
    private TextView videoTitle;
    ProgressBar progressBar;
    ProgressBar mainProgressBar;

    /**
     * Written in onPause and saved in onSaveInstanceState. Read back in onCreate and used by the
     * next extraction success to seek. It starts at 0, not C.INDEX_UNSET, so the seek also runs on
     * a first open.
     */
    private int mResumeWindow;
    private long mResumePosition;
    /**
     * Bundle keys shared by onSaveInstanceState and onCreate, so both sides must use these same
     * constants.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";

    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private RelativeLayout relativeExitApp;
    private Dialog mFullScreenDialog;
    /**
     * Stays true across onPause even though the dialog is dismissed there, so onResume can move
     * the view back into the dialog.
     */
    private boolean mExoPlayerFullscreen = false;

    private PlayerView playerView;

    /**
     * Rebuilt empty on each initExoPlayer call and filled only in onExtractionDone. Until a stream
     * arrives it is empty, and videoQualityDialog then returns without showing anything.
     */
    private List<YTMedia> videoUrlList;

    RecyclerView commentRecyclerView;
    CommentAdapter adapter;

    /**
     * Shared with CommentAdapter once the adapter is built. sendChat appends through the adapter,
     * not to this list directly.
     */
    List<String> messages = new ArrayList<>();
    EditText commentEditText;
    RelativeLayout sendCommentButton, commentLayout;
    ProgressBar messageProgressBar;
    /**
     * Set true only after a source is prepared and set false on extraction failure. The countdown
     * timers read it to decide whether to retry.
     */
    private boolean isPlaying = false;
    private RelativeLayout waitingBaseTimeRelativeLayout, waitingTimeRelativeLayout;

    /**
     * Kept as fields so a new failure can cancel the previous pair before starting another, and so
     * onDestroy and onBackPressed can stop them.
     */
    private CountDownTimer countDownTimer, autoScheduledCountDownTimer;
    private TextView messageTextView, startTimeTextView, timerTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE stops screenshots and screen recording of this window. The fullscreen dialog
        // has its own window, so openFullscreenDialog sets the flag again there.
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.exo_player_live);
        // init must come before getMyComments, because its callbacks use the recycler view and
        // progress bar that init looks up.
        init();
        getMyComments();
        deviceVerification();
        // The factory has to exist before onResume, which runs after onCreate and calls
        // initExoPlayer and then buildMediaSource.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        // Restoring here, before onResume, lets the first extraction success seek back to the
        // saved window and position.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
        // Reports "enter" once per creation. The matching "exit" is sent from onBackPressed.
        callEventWatching("enter");
    }

    private void init() {
        videoTitle = findViewById(R.id.videoTitle);
        progressBar = findViewById(R.id.progressBar);
        mainProgressBar = findViewById(R.id.mainProgressBar);
        relativeExitApp = findViewById(R.id.relativeExitApp);
        // A live stream has no fixed timeline, so the speed button, position and duration are
        // hidden and the live label is shown.
        findViewById(R.id.iv_playbackspeed).setVisibility(View.GONE);
        findViewById(R.id.liveTextView).setVisibility(View.VISIBLE);

        findViewById(R.id.exo_position).setVisibility(View.GONE);
        findViewById(R.id.exo_duration).setVisibility(View.GONE);

        videoTitle.setText(getIntent().getStringExtra("videoTitle"));

        commentRecyclerView = findViewById(R.id.commentRecyclerView);
        // reverseLayout is true, so items are laid out from the bottom of the list upward.
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, true));
        commentEditText = findViewById(R.id.commentEditText);
        sendCommentButton = findViewById(R.id.sendCommentButton);
        commentLayout = findViewById(R.id.commentLayout);
        messageProgressBar = findViewById(R.id.messageProgressBar);
        waitingBaseTimeRelativeLayout = findViewById(R.id.waitingBaseTimeRelativeLayout);
        waitingTimeRelativeLayout = findViewById(R.id.waitingTimeRelativeLayout);
        messageTextView = findViewById(R.id.messageTextView);
        startTimeTextView = findViewById(R.id.startTimeTextView);
        timerTextView = findViewById(R.id.timerTextView);

        // Comments stay hidden until getMyComments' notify callback runs. By then the adapter that
        // sendChat's addMessage needs has been set in onSuccess or onErrorMessage.
        commentLayout.setVisibility(View.GONE);
        // The waiting panel covers the player until extraction succeeds (onExtractionDone hides
        // it) or fails (showWaitingLayout keeps it and fills it in).
        waitingBaseTimeRelativeLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.quality_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoQualityDialog();
            }
        });

        findViewById(R.id.iv_playbackspeed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        relativeExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is trimmed before the check and before sending. A message of only
                // spaces shows the field error, and " hi " is sent as "hi".
                if (commentEditText.getText().toString().trim().isEmpty()) {
                    commentEditText.setError("Please enter message");
                } else {
                    sendChat(commentEditText.getText().toString().trim());
                }
            }
        });
    }

    /**
     * Lists the quality labels in videoUrlList order, so dialog position pos maps straight to
     * videoUrlList.get(pos). That includes any 240p or 480p entries added in onExtractionDone.
     */
    public void videoQualityDialog() {
        if (videoUrlList.size() == 0) {
            return;
        }
        String[] name = new String[videoUrlList.size()];
        for (int i = 0; i < videoUrlList.size(); i++) {
            name[i] = videoUrlList.get(i).getQualityLabel();
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Video Quality")

                .setItems(name, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        changeTrack(videoUrlList.get(pos).getUrl());
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * The position is read before prepare, because preparing a new source restarts from its start.
     * The seek then restores it, so switching 360p to 720p at 95000 ms resumes near 95000 ms. A
     * null URL leaves the current source playing.
     */
    public void changeTrack(String videoUrl) {
        long startPosition = player.getCurrentPosition();
        if (ObjectUtil.notNull(videoUrl)) {
            MediaSource videoSource = buildMediaSource(Uri.parse(videoUrl));
            this.player.prepare(videoSource);
            player.setPlayWhenReady(true);
            player.seekTo(startPosition);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);

        super.onSaveInstanceState(outState);
    }

    private void initFullscreenDialog() {

        // When fullscreen, back first moves the player view back to the main frame, then the
        // default handling dismisses the dialog.
        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }


    private void openFullscreenDialog() {

        // A view can have only one parent, so the player view is detached from the main frame
        // before the dialog takes it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        ((ViewGroup) playerView.getParent()).removeView(playerView);

        // This window is separate from the activity's, so it needs FLAG_SECURE of its own.
        mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(ExoPlayerLiveActivity.this, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }


    private void closeFullscreenDialog() {

        // Reverses openFullscreenDialog. The view is taken out of the dialog's content and put
        // back into main_media_frame before the dialog is dismissed.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(ExoPlayerLiveActivity.this, R.drawable.ic_fullscreen_expand));
    }


    private void initFullscreenButton() {

        // The icon and button come from the player's control layout, so this needs playerView to
        // be set first. onResume does that.
        PlayerControlView controlView = playerView.findViewById(R.id.exo_controller);
        mFullScreenIcon = controlView.findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single button toggles: the flag decides whether to open or close.
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }


    private void initExoPlayer() {
        // A new player and extraction start on every call. This happens on each resume and on each
        // timer retry from showWaitingLayout. The previous player is released first.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);

        // A fresh list per attempt, so a retried extraction never adds streams on top of an
        // earlier attempt's.
        videoUrlList = new ArrayList<>();
        YoutubeStreamExtractor youtubeStreamExtractor = new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListener() {
            @Override
            public void onExtractionDone(List<YTMedia> adaptiveStream,
                                         final List<YTMedia> muxedStream,
                                         List<YTSubtitles> subtitles, YoutubeMeta ytMeta) {

                // Only muxed streams (video plus audio in one URL) feed the quality list; adaptive
                // streams and subtitles are ignored here. An empty muxed list hides the waiting
                // panel but prepares nothing and leaves isPlaying false.
                waitingBaseTimeRelativeLayout.setVisibility(View.GONE);
                for (YTMedia s : muxedStream) {
                    videoUrlList.add(s);
                    LogUtils.log("URL >>> " + s.getHeight() + " ::: " + s.getUrl());
                }
                if (muxedStream.isEmpty()) {
                    LogUtils.log("null ha");
                } else {
                    boolean have240p = false;
                    // The size is captured before any entry is added, so the scans below only see
                    // extracted streams. For example, 360p and 720p gives a size of 2. Both checks
                    // fail, so a 240p and a 480p entry are added, each with the 360p URL, making 4
                    // entries.
                    int videoUrlListSize = videoUrlList.size();
                    for (int i = 0; i < videoUrlListSize; i++) {
                        if (videoUrlList.get(i).getQualityLabel().equals("240p")) {
                            have240p = true;
                        }
                    }

                    // offer a 240p entry backed by the 360p stream when none exists
                    if (have240p == false) {
                        for (int i = 0; i < videoUrlListSize; i++) {
                            if (videoUrlList.get(i).getQualityLabel().equals("360p")) {
                                YTMedia ytMedia = videoUrlList.get(i);
                                YTMedia newYtMedia = new YTMedia();
                                newYtMedia.setQualityLabel("240p");
                                newYtMedia.setHeight(240);
                                newYtMedia.setUrl(ytMedia.getUrl());
                                videoUrlList.add(newYtMedia);
                                break;
                            }
                        }
                    }
                    boolean have480p = false;

                    for (int i = 0; i < videoUrlListSize; i++) {
                        if (videoUrlList.get(i).getQualityLabel().equals("480p")) {
                            have480p = true;
                        }
                    }

                    // offer a 480p entry backed by the 360p stream when none exists
                    if (have480p == false) {
                        for (int i = 0; i < videoUrlListSize; i++) {
                            if (videoUrlList.get(i).getQualityLabel().equals("360p")) {
                                YTMedia ytMedia = videoUrlList.get(i);
                                YTMedia newYtMedia = new YTMedia();
                                newYtMedia.setQualityLabel("480p");
                                newYtMedia.setHeight(480);
                                newYtMedia.setUrl(ytMedia.getUrl());
                                videoUrlList.add(newYtMedia);
                                break;
                            }
                        }
                    }
                    // The list is ordered by SortByHeight, and whatever comes first becomes the
                    // starting stream.
                    Collections.sort(videoUrlList, new SortByHeight());

                    for (YTMedia s : videoUrlList) {
                        LogUtils.log("URL >>> " + s.getHeight() + " ::: " + s.getUrl());
                    }
                    // The seek is set before prepare, and the player applies it once the source
                    // loads. onPause stores the values, so a resume returns to the saved window
                    // and position.
                    boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
                    if (haveResumePosition) {
                        Log.i("DEBUG", " haveResumePosition ");
                        player.seekTo(mResumeWindow, mResumePosition);
                    }

                    String videoUrl = videoUrlList.get(0).getUrl();

                    mVideoSource = buildMediaSource(Uri.parse(videoUrl));
                    // Each call builds a new player, so this listener is attached once per player
                    // instance.
                    player.addListener(new PlayerEventListener());

                    player.prepare(mVideoSource);
                    player.setPlayWhenReady(true);
                    // Once true, any timer still pending finishes without starting another
                    // extraction.
                    isPlaying = true;
                }


            }

            @Override
            public void onExtractionGoesWrong(final ExtractorException e, PlayerResponse playerResponse) {
                // Keeping this false lets the countdown timers retry extraction. An answer that
                // comes after the screen is gone starts no timers.
                isPlaying = false;
                if (!isDestroyed()) {
                    showWaitingLayout(playerResponse);
                }
            }
        }).useDefaultLogin();
        // The extractor works asynchronously. Control comes back through onExtractionDone or
        // onExtractionGoesWrong.
        youtubeStreamExtractor.extract(getIntent().getStringExtra("videoId"));
    }

    /**
     * Runs after each failed extraction. The waiting panel's texts and timers are rebuilt from the
     * newest response each time.
     */
    private void showWaitingLayout(PlayerResponse playerResponse) {
        waitingBaseTimeRelativeLayout.setVisibility(View.VISIBLE);
        waitingTimeRelativeLayout.setVisibility(View.VISIBLE);
        mainProgressBar.setVisibility(View.GONE);

        // The reason text changes only when the response has one. Otherwise the previous text
        // stays.
        if (ObjectUtil.notNull(playerResponse) && ObjectUtil.notNull(playerResponse.getPlayabilityStatus().getReason())) {
            messageTextView.setText(playerResponse.getPlayabilityStatus().getReason());
        }
        // The start time and countdown stay hidden unless the response carries a start timestamp
        // and isLiveNow is false.
        startTimeTextView.setVisibility(View.INVISIBLE);
        timerTextView.setVisibility(View.INVISIBLE);

        if (ObjectUtil.notNull(playerResponse) && ObjectUtil.notNull(playerResponse.getMicroformat())
                && ObjectUtil.notNull(playerResponse.getMicroformat().getPlayerMicroformatRenderer())
                && ObjectUtil.notNull(playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails())
                && ObjectUtil.notNull(playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails().getStartTimestamp())
                && !playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails().isLiveNow()
        ) {
            startTimeTextView.setVisibility(View.VISIBLE);
            timerTextView.setVisibility(View.VISIBLE);

            // show event start date and time
            String dateTime = playerResponse.getMicroformat().getPlayerMicroformatRenderer().getLiveBroadcastDetails().getStartTimestamp();
            // The timestamp is shown in a form such as "Mar 05, 07:30 PM".
            startTimeTextView.setText(DateTimeUtil.convertUTC2Display(dateTime, "MMM dd, hh:mm a"));

            // show countdown timer
            long millis = DateTimeUtil.diff(DateTimeUtil.currentDate(), DateTimeUtil.convertUTC2IST(dateTime));

            // Cancelling first keeps repeated failures from stacking timers that would each call
            // initExoPlayer.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(millis * 1000, 1000) {
                @Override
                public void onTick(long timeLeftInMilliseconds) {
                    // Time is split with no zero padding. For example, 3725000 ms is 3725 s, which
                    // shows hour 1, minute 2, second 5 as "1:2:5".
                    long second = (timeLeftInMilliseconds / 1000) % 60;
                    long minute = (timeLeftInMilliseconds / (1000 * 60)) % 60;
                    long hour = (timeLeftInMilliseconds / (1000 * 60 * 60));
                    timerTextView.setText(hour + ":" + minute + ":" + second);
                }

                @Override
                public void onFinish() {
                    timerTextView.setText("");
                    // At the scheduled start, extraction is retried only if nothing is playing
                    // yet. A start time already passed leaves the retry to the one-minute timer.
                    if (isPlaying == false && millis > 0) {
                        initExoPlayer();
                    }
                }
            }.start();

            if (autoScheduledCountDownTimer != null) {
                autoScheduledCountDownTimer.cancel();
            }

            // retry playback after a minute in case the stream went live
            autoScheduledCountDownTimer = new CountDownTimer(60 * 1000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    if (isPlaying == false) {
                        initExoPlayer();
                    }

                }

            }.start();

        } else {
            // When there is no start time, or the event is already live, no timer is made and no
            // automatic retry happens.
            timerTextView.setText("");
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view, dialog and fullscreen button are set up only on the first resume. The player
        // itself is rebuilt on every resume because onPause released it.
        if (playerView == null) {
            playerView = findViewById(R.id.exoplayer);

            initFullscreenDialog();
            initFullscreenButton();
        }

        initExoPlayer();

        // Restores fullscreen after a pause or a restart. onPause dismissed the dialog but left
        // the flag set, so the view is moved into the dialog again.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(ExoPlayerLiveActivity.this, R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.show();
        }
    }

    private MediaSource buildMediaSource(Uri uri) {
        // inferContentType reads the URI's extension: .mpd gives DASH, .m3u8 gives HLS, .ism gives
        // SmoothStreaming, and anything else gives TYPE_OTHER. Plain stream URLs therefore get a
        // progressive source.
        @C.ContentType int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(uri);
            default: {
                // Only reached if inferContentType returns a type not listed above.
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null && player != null) {
            // The content position is clamped to at least 0 before saving, so a negative value is
            // never stored for the next seek.
            mResumeWindow = player.getCurrentWindowIndex();
            mResumePosition = Math.max(0, player.getContentPosition());

            // The player is released on every pause. onResume builds a new one and extracts again,
            // so returning to the screen always fetches fresh stream URLs.
            player.release();
        }
        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                // The spinner shows while buffering and hides when ready, so it tracks each stall
                // during playback.
                case Player.STATE_BUFFERING:
                    Log.e("EventListenerState", "Playback buffering");
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_ENDED:
                    Log.e("EventListenerState", "Playback ended!");
                    // Turning playWhenReady off at the end leaves the player paused instead of
                    // ready to resume on its own.
                    player.setPlayWhenReady(false);
                    break;
                case Player.STATE_IDLE:
                    break;
                case Player.STATE_READY:
                    Log.e("EventListenerState", "Playback State Ready!");
                    progressBar.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

        }
    }

    private void getMyComments() {
        // The user id comes from AppManager and the event id from the intent extras. The
        // response's "comments" array gives one "message" string per item, appended to messages.
        new RunApi(ExoPlayerLiveActivity.this).post(new UserFunction().getMyComments(new AppManager(ExoPlayerLiveActivity.this).getUserId(), getIntent().getExtras().getString("eventId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    JSONArray jsonArray = jsonObject.getJSONArray("comments");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = (JSONObject) jsonArray.get(i);
                        messages.add(object.getString("message"));
                    }
                    adapter = new CommentAdapter(ExoPlayerLiveActivity.this, messages);
                    commentRecyclerView.setAdapter(adapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // An error still builds an empty-list adapter, so sendChat has an adapter to add
                // to.
                adapter = new CommentAdapter(ExoPlayerLiveActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                // The progress bar hides and the comment layout appears here, whichever way the
                // request ended.
                messageProgressBar.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
            }
        });
    }


    private void sendChat(String msg) {
        // The message appears in the list before the request is sent, and the onSuccess callback
        // does nothing. The list does not depend on the server's answer.
        adapter.addMessage(msg);
        commentEditText.setText("");
        new RunApi(ExoPlayerLiveActivity.this).post(new UserFunction().sendComment(new AppManager(ExoPlayerLiveActivity.this).getUserId(), new AppManager(ExoPlayerLiveActivity.this).getProfileName(), getIntent().getExtras().getString("eventId"), msg), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }

    private void deviceVerification() {
        // The device's ANDROID_ID and the stored user id are sent together for the server to
        // check.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = new AppManager(ExoPlayerLiveActivity.this).getUserId();
        new RunApi(ExoPlayerLiveActivity.this).post(new UserFunction().deviceVerification(androidId, userId), false, new ApiCallback() {
            @Override
            public void onErrorMessage(Context context, String message) {
                // On an error reply the login status is cleared. Login opens as a fresh task
                // carrying the server's message, and this screen finishes.
                AppManager.getInstance(context).setLoginStatus(false);
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("deviceVerificationMessage", message);
                // If the connectivity check fails, the login status is still cleared but the user
                // stays on this screen.
                if (co.lorrefen.study.trend1.util.Util.isInternetConnected(context)) {
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }

    /**
     * Reports the given event type with the user id, profile name and event id. The answer is
     * ignored.
     */
    private void callEventWatching(final String type) {
        new RunApi(ExoPlayerLiveActivity.this).post(new UserFunction().eventWatching(new AppManager(ExoPlayerLiveActivity.this).getUserId(), new AppManager(ExoPlayerLiveActivity.this).getProfileName(),
                getIntent().getExtras().getString("eventId"), type), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }
        });
    }


    /**
     * The timers are cancelled so they can't call initExoPlayer after the screen is gone, however
     * it was left.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (autoScheduledCountDownTimer != null) {
            autoScheduledCountDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // cancel the countdown timers
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        if (autoScheduledCountDownTimer != null) {
            autoScheduledCountDownTimer.cancel();

        }

        // "exit" is posted before the default handling finishes the activity.
        callEventWatching("exit");
        super.onBackPressed();
    }
}
