/*
 * Adds access checks and downloads to the free video rows. Every play or download tap first passes
 * isOpen, which may show the buy dialog. A download checks storage permissions and connectivity,
 * then asks YoutubeStreamExtractor for the streams. It then starts DownloadsTabViewActivity with
 * the chosen URL and the row's title, id and image. Permission requests and the payment go through
 * the fragment passed in, so their results come back to that fragment.
 */
package co.lorrefen.study.trend1.sqlite;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.FreeVideoAdapter;
import co.lorrefen.study.trend1.adapter.PlayerResponse;
import co.lorrefen.study.trend1.adapter.SortByHeight;
import co.lorrefen.study.trend1.application.YoutubeMeta;
import co.lorrefen.study.trend1.encypt.YTSubtitles;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.players.exo.ExtractorException;
import co.lorrefen.study.trend1.players.exo.YoutubeStreamExtractor;
import co.lorrefen.study.trend1.players.exo.model.YTMedia;
import co.lorrefen.study.trend1.util.BuyCourseDialog;
import co.lorrefen.study.trend1.util.Util;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subject's video rows for VideoFragmentTabView, with a download button. "myCourse" rows are
 * open; in "allCourse" mode a locked row (access not "0" and isPurchased not "1") opens the buy
 * dialog instead, paying through the fragment. A download queues the video's lowest-height muxed
 * stream in DownloadsTabViewActivity.
 */
public class MyVideoAdapter extends FreeVideoAdapter {

    private static final String[] FILE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Receives the permission requests and the buy dialog's payment call.
     */
    private final VideoFragmentTabView fragment;
    private final String activityName, courseId;

    public MyVideoAdapter(Context context, VideoFragmentTabView fragment, JSONArray jsonArray, String activityName, String courseId) {
        super(context, jsonArray);
        this.fragment = fragment;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @Override
    protected void bind(View view, final JSONObject row) throws JSONException {
        // FreeVideoAdapter binds the row first; this method only adds the download button.
        super.bind(view, row);
        View downloadView = view.findViewById(R.id.downloadTextView);
        downloadView.setVisibility(View.VISIBLE);
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpen may show the buy dialog, so it is called only once per tap.
                if (isOpen(row)) {
                    download(row);
                }
            }
        });
    }

    @Override
    protected void onRowClick(JSONObject row) {
        if (isOpen(row)) {
            super.onRowClick(row);
        }
    }

    /**
     * True when the row may be played or downloaded; a locked row opens the buy dialog instead.
     */
    private boolean isOpen(JSONObject row) {
        // optString gives an empty string for a missing key, so a row without access and
        // isPurchased counts as locked. For example, access "1" with isPurchased "0" is locked,
        // while access "0" is open.
        if ("allCourse".equals(activityName) && !row.optString("access").equals("0") && !row.optString("isPurchased").equals("1")) {
            BuyCourseDialog.show(context, courseId, fragment::callPayment);
            return false;
        }
        // Any other mode is closed, and no dialog is shown.
        return "allCourse".equals(activityName) || "myCourse".equals(activityName);
    }

    /**
     * Without both storage permissions it only asks for them (request code 5, through the fragment).
     */
    private void download(final JSONObject row) {
        for (String permission : FILE_PERMISSIONS) {
            // Stops at the first permission that is not granted and asks for both together.
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                fragment.requestPermissions(FILE_PERMISSIONS, 5);
                return;
            }
        }
        // Without a connection the tap does nothing and shows no message.
        if (!Util.isInternetConnected(context)) {
            return;
        }
        new YoutubeStreamExtractor(new YoutubeStreamExtractor.ExtractorListener() {
            @Override
            public void onExtractionDone(List<YTMedia> adaptiveStream, List<YTMedia> muxedStream, List<YTSubtitles> subtitles, YoutubeMeta ytMeta) {
                // The extractor hands over empty lists rather than null, so the empty check is the
                // one that fires. It reuses the failure toast.
                if (muxedStream == null || muxedStream.isEmpty()) {
                    onExtractionGoesWrong(null, null);
                    return;
                }
                Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                // If DownloadsTabViewActivity is already in the task, the activities above it are
                // closed.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("videoStreamURL", Collections.min(muxedStream, new SortByHeight()).getUrl());
                intent.putExtra("downloadType", "VIDEO");
                intent.putExtra("videoTitle", row.optString("videoTitle"));
                intent.putExtra("videoId", row.optString("videoId"));
                intent.putExtra("videoImg", imageUrl(row));
                intent.putExtra("selectedTab", 0);
                context.startActivity(intent);
            }

            @Override
            public void onExtractionGoesWrong(ExtractorException e, PlayerResponse playerResponse) {
                // The extractor answers on the main thread, so the toast can be shown directly
                // here.
                Toast.makeText(context, "This video can't be downloaded now", Toast.LENGTH_SHORT).show();
            }
        }).useDefaultLogin().extract(row.optString("videoId"));
    }
}
