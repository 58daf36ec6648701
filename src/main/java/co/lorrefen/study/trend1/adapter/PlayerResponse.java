/*
 * Plain holders that Gson fills from the video service's JSON reply. Nested objects sit under the
 * same keys as in the reply. YoutubeStreamExtractor reads the playability status first and reads
 * the stream lists only when that status is OK.
 */
package co.lorrefen.study.trend1.adapter;

import co.lorrefen.study.trend1.players.exo.model.YTMedia;

import java.util.List;

/**
 * The video service's player response, read with Gson: playability status, the stream lists, and
 * for a live video its broadcast details (start time, live now).
 */
public class PlayerResponse {

    /**
     * Gson sets fields by name through reflection, so a key missing from the reply leaves its
     * field null; a caller must check each level before going deeper.
     */
    private PlayabilityStatus playabilityStatus;
    private StreamingData streamingData;
    private Microformat microformat;

    public PlayabilityStatus getPlayabilityStatus() {
        return playabilityStatus;
    }

    public StreamingData getStreamingData() {
        return streamingData;
    }

    public Microformat getMicroformat() {
        return microformat;
    }

    public static class PlayabilityStatus {
        private String status;
        private String reason;

        public String getStatus() {
            return status;
        }

        public String getReason() {
            return reason;
        }
    }

    public static class StreamingData {
        /**
         * Either list is null when its key is absent, and the extractor swaps a null list for an
         * empty one.
         */
        private List<YTMedia> formats;
        private List<YTMedia> adaptiveFormats;

        public List<YTMedia> getFormats() {
            return formats;
        }

        public List<YTMedia> getAdaptiveFormats() {
            return adaptiveFormats;
        }
    }

    public static class Microformat {
        private PlayerMicroformatRenderer playerMicroformatRenderer;

        public PlayerMicroformatRenderer getPlayerMicroformatRenderer() {
            return playerMicroformatRenderer;
        }
    }

    public static class PlayerMicroformatRenderer {
        private LiveBroadcastDetails liveBroadcastDetails;

        public LiveBroadcastDetails getLiveBroadcastDetails() {
            return liveBroadcastDetails;
        }
    }

    public static class LiveBroadcastDetails {
        /**
         * Filled from the JSON key isLiveNow, and false when that key is missing. The start time
         * is kept as the service's text and is not parsed here.
         */
        private boolean isLiveNow;
        private String startTimestamp;

        public boolean isLiveNow() {
            return isLiveNow;
        }

        public String getStartTimestamp() {
            return startTimestamp;
        }
    }
}
