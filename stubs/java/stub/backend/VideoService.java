package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import static stub.backend.Store.s;

/**
 * Stand-in for the app's course backend and video service (stubs/): the video service's player
 * endpoint (POST /youtubei/v1/player). Builds a player response for a videoId from the seed's
 * "streams" section; stream URLs point back at this server.
 */
final class VideoService {
    private static final DateTimeFormatter ISO_SECONDS =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** height -> {muxed itag, video-only itag} */
    private static final Map<Integer, int[]> ITAGS = Map.of(144, new int[] {17, 160}, 240, new int[] {36, 133},
            360, new int[] {18, 134}, 480, new int[] {59, 135}, 720, new int[] {22, 136}, 1080, new int[] {37, 137});

    private final Store store;

    VideoService(Store store) {
        this.store = store;
    }

    JsonObject player(String videoId, int port) {
        JsonObject out = new JsonObject();
        JsonObject status = new JsonObject();
        out.add("playabilityStatus", status);
        JsonObject stream = videoId == null ? null : store.streams.get(videoId);
        if (stream == null) {
            status.addProperty("status", "ERROR");
            status.addProperty("reason", "Video unavailable");
            return out;
        }
        String state = stream.has("status") ? s(stream, "status") : "OK";
        boolean playable = "OK".equals(state);
        boolean live = Store.flag(stream, "live");
        status.addProperty("status", state);
        if (stream.has("reason")) {
            status.addProperty("reason", s(stream, "reason"));
        } else if (!playable) {
            status.addProperty("reason", "Video unavailable");
        }

        JsonObject details = new JsonObject();
        details.addProperty("videoId", videoId);
        details.addProperty("title", stream.has("title") ? s(stream, "title") : store.titleOf(videoId));
        details.addProperty("isLive", live && playable);
        details.addProperty("isLiveContent", live);
        if (live && !playable) {
            details.addProperty("isUpcoming", true);
        }
        out.add("videoDetails", details);

        if (playable) {
            JsonArray formats = new JsonArray();
            // Only video-only entries, one per quality label, go into adaptiveFormats here; the
            // real player also lists audio-only formats in this array.
            JsonArray adaptive = new JsonArray();
            if (stream.has("qualities")) {
                for (JsonElement q : stream.getAsJsonArray("qualities")) {
                    String label = q.getAsString();
                    String url = "http://127.0.0.1:" + port + "/media/" + videoId + "/" + label + ".mp4";
                    formats.add(format(label, url, false));
                    adaptive.add(format(label, url, true));
                }
            }
            JsonObject streaming = new JsonObject();
            streaming.add("formats", formats);
            streaming.add("adaptiveFormats", adaptive);
            out.add("streamingData", streaming);
        }

        if (live) {
            long minutes = stream.has("startsInMinutes") ? stream.get("startsInMinutes").getAsLong() : 0;
            JsonObject broadcast = new JsonObject();
            broadcast.addProperty("isLiveNow", playable);
            broadcast.addProperty("startTimestamp", ISO_SECONDS.format(
                    store.startedAt.truncatedTo(ChronoUnit.SECONDS).plus(minutes, ChronoUnit.MINUTES)));
            JsonObject renderer = new JsonObject();
            renderer.add("liveBroadcastDetails", broadcast);
            JsonObject micro = new JsonObject();
            micro.add("playerMicroformatRenderer", renderer);
            out.add("microformat", micro);
        }
        return out;
    }

    /** One format entry; itag/size follow the usual mp4 ladder for the quality label. */
    private static JsonObject format(String label, String url, boolean videoOnly) {
        int height;
        try {
            height = Integer.parseInt(label.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            height = 360;
        }
        int width = (int) Math.round(height * 16 / 9.0);
        width += width % 2;                         // 360 -> 640, 480 -> 854, 720 -> 1280
        int[] tags = ITAGS.getOrDefault(height, ITAGS.get(360));
        int itag = videoOnly ? tags[1] : tags[0];
        JsonObject f = new JsonObject();
        f.addProperty("itag", itag);
        f.addProperty("url", url);
        // Every entry gets a bare video/mp4 type with no codecs parameter and no bitrate or
        // content length, unlike the real player, which gives codecs in mimeType and carries those
        // size fields; the real itags 17 and 36 are also 3gpp rather than mp4.
        f.addProperty("mimeType", "video/mp4");
        f.addProperty("qualityLabel", label);
        f.addProperty("height", height);
        f.addProperty("width", width);
        return f;
    }
}
