package co.lorrefen.study.trend1.players.exo;

import android.os.Handler;
import android.os.Looper;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.PlayerResponse;
import co.lorrefen.study.trend1.application.StudyApplication;
import co.lorrefen.study.trend1.application.YoutubeMeta;
import co.lorrefen.study.trend1.encypt.YTSubtitles;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.model.YTMedia;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Finds the streams of a video: POSTs {"videoId": id} to the video service (the
 * video_service_url setting) on a background thread and answers the listener on the main thread.
 * A playable video (status "OK") gives its adaptive and muxed streams; any other status, or a
 * failed call, gives the parsed response (null when there is none).
 */
public class YoutubeStreamExtractor {

    public interface ExtractorListener {
        void onExtractionDone(List<YTMedia> adaptiveStream, List<YTMedia> muxedStream, List<YTSubtitles> subtitles, YoutubeMeta ytMeta);

        void onExtractionGoesWrong(ExtractorException e, PlayerResponse playerResponse);
    }

    private final ExtractorListener listener;

    public YoutubeStreamExtractor(ExtractorListener listener) {
        this.listener = listener;
    }

    /**
     * The video service needs no login; kept so callers can chain it.
     */
    public YoutubeStreamExtractor useDefaultLogin() {
        return this;
    }

    public void extract(final String videoId) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                PlayerResponse response = null;
                String error = null;
                try {
                    response = new Gson().fromJson(RunApi.send(StudyApplication.setting(R.string.video_service_url), new JSONObject().put("videoId", videoId).toString()), PlayerResponse.class);
                    PlayerResponse.PlayabilityStatus status = response.getPlayabilityStatus();
                    if (status == null || !"OK".equals(status.getStatus())) {
                        error = status != null && status.getReason() != null ? status.getReason() : "Video unavailable";
                    }
                } catch (Exception e) {
                    error = "Unable to reach the video service: " + e.getMessage();
                }
                final PlayerResponse playerResponse = response;
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null) {
                            listener.onExtractionGoesWrong(new ExtractorException(message), playerResponse);
                            return;
                        }
                        PlayerResponse.StreamingData data = playerResponse.getStreamingData();
                        listener.onExtractionDone(list(data == null ? null : data.getAdaptiveFormats()),
                                list(data == null ? null : data.getFormats()), new ArrayList<YTSubtitles>(), new YoutubeMeta());
                    }
                });
            }
        }).start();
    }

    private static List<YTMedia> list(List<YTMedia> media) {
        return media == null ? new ArrayList<YTMedia>() : media;
    }
}
