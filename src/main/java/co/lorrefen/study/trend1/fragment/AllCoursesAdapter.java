/*
 * Fills each course view from one JSON row of the server's course list and turns a tap into a
 * PlayListActivity start. The mode given at construction is passed along unchanged.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorrefen.study.trend1.PlayListActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.JsonRowAdapter;
import co.lorrefen.study.trend1.application.StudyApplication;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Course rows (image, name); a tap opens the course's PlayListActivity with activityName = mode.
 * The horizontal form makes each row a fixed-width card for a horizontal strip.
 */
public class AllCoursesAdapter extends JsonRowAdapter {

    private final String mode;
    private final boolean horizontal;

    public AllCoursesAdapter(Context context, JSONArray jsonArray, String mode) {
        this(context, jsonArray, mode, false);
    }

    public AllCoursesAdapter(Context context, JSONArray jsonArray, String mode, boolean horizontal) {
        super(context, jsonArray, "courseName");
        this.mode = mode;
        this.horizontal = horizontal;
    }

    @Override
    protected void bind(View view, JSONObject row) throws JSONException {
        if (horizontal) {
            // Converts 280 dp to pixels for this screen: a density of 2.0 gives 560 px and 3.0
            // gives 840 px. It edits the view's existing layout params in place.
            view.getLayoutParams().width = (int) (280 * context.getResources().getDisplayMetrics().density);
        }
        // Read here rather than in onClick because getString throws the checked JSONException,
        // which bind may throw and onClick may not. A row without courseId therefore fails when it
        // is bound, not when it is tapped.
        final String courseId = row.getString("courseId");
        ((TextView) view.findViewById(R.id.titleTextView)).setText(row.getString("courseName"));
        // The file name is appended to the server_url setting with no separator added. Picasso
        // shows the placeholder until the image loads.
        Picasso.get().load(StudyApplication.setting(R.string.server_url) + "adminImage/course/" + row.getString("courseImg"))
                .placeholder(R.drawable.ic_list_placeholder).into((ImageView) view.findViewById(R.id.imageView));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PlayListActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("activityName", mode);
                context.startActivity(intent);
            }
        });
    }
}
