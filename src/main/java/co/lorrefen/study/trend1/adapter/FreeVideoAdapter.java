/*
 * Binds each JSON row's "videoTitle" text and "videoImg" picture into the shared row layout and
 * sends taps to onRowClick. imageUrl and onRowClick are protected hooks, and LiveClassAdapter
 * overrides onRowClick to gate playback on access.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorrefen.study.trend1.ExoPlayerLiveActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.StudyApplication;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video rows (title, image) filtered by title; a tap plays the row in ExoPlayerLiveActivity.
 */
public class FreeVideoAdapter extends JsonRowAdapter {

    public FreeVideoAdapter(Context context, JSONArray jsonArray) {
        // "videoTitle" is both the filter key and the text shown, so a search matches exactly what
        // the user reads.
        super(context, jsonArray, "videoTitle");
    }

    @Override
    protected void bind(View view, final JSONObject row) throws JSONException {
        ((TextView) view.findViewById(R.id.titleTextView)).setText(row.getString("videoTitle"));
        Picasso.get().load(imageUrl(row)).placeholder(R.drawable.ic_list_placeholder).into((ImageView) view.findViewById(R.id.imageView));
        // Binding a recycled view replaces its listener, so a tap always uses the row now shown in
        // that view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(row);
            }
        });
    }

    protected String imageUrl(JSONObject row) {
        // optString gives "" for a missing key, so the URL then ends at the folder. For example,
        // videoImg "a.jpg" gives server_url + "adminImage/video/a.jpg".
        return StudyApplication.setting(R.string.server_url) + "adminImage/video/" + row.optString("videoImg");
    }

    protected void onRowClick(JSONObject row) {
        Intent intent = new Intent(context, ExoPlayerLiveActivity.class);
        intent.putExtra("videoId", row.optString("videoId"));
        intent.putExtra("videoTitle", row.optString("videoTitle"));
        // The player gets the row's "id" as "eventId". Missing keys arrive as empty strings.
        intent.putExtra("eventId", row.optString("id"));
        context.startActivity(intent);
    }
}
