/*
 * Loads the subjects of one course from the server into a PlayListAdapter and lets the header
 * search filter them. The course id and activityName come from the starting intent and go to the
 * adapter unchanged. The adapter field stays null until the reply arrives, which is why the search
 * callback checks it. The view setup reuses the course list layout and its not-found panel.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.menu.PlayListAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subjects of the course in extra courseId, passed on with extra activityName; the header
 * search filters them by name.
 */
public class PlayListActivity extends MenuActivity {

    /**
     * Set by the reply callback and read by the search callback.
     */
    PlayListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_top_courses);
        setTitle("Subjects");
        showBackButton();

        final String courseId = getIntent().getStringExtra("courseId");
        final RecyclerView recyclerView = findViewById(R.id.allCoursesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The reply comes back in a callback, so searches typed before it arrives are dropped
        // rather than applied later.
        new RunApi(context).post(new UserFunction().subjectList(AppManager.getInstance(context).getUserId(), courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a "subjects" array throws here. Only the stack trace is
                    // logged, and the list stays empty.
                    adapter = new PlayListAdapter(context, response.getJSONArray("subjects"), getIntent().getStringExtra("activityName"), courseId);
                    recyclerView.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                if (adapter != null) {
                    adapter.getFilter().filter(searchString);
                }
            }
        });
    }
}
