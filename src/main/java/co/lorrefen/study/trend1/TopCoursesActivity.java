/*
 * Shows the top courses for the current user in a RecyclerView, using the shared course adapter
 * with the "allCourse" type. The request is made once from onCreate and not on resume, so the list
 * stays as first loaded until the activity is recreated. On error the not-found panel shows the
 * message passed to the callback.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.fragment.AllCoursesAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCoursesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_top_courses);

        setTitle("Top Courses");

        showBackButton();

        init();
    }

    private void init() {
        RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Kept as locals rather than fields; the anonymous callback below captures them, which
        // Java allows because they are never reassigned.
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().topCourses(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // If "courses" is missing, the JSONException is printed, no adapter is set and
                    // the panel stays hidden, so the screen shows an empty list.
                    JSONArray jsonArray = response.getJSONArray("courses");
                    AllCoursesAdapter allCoursesAdapter = new AllCoursesAdapter(context, jsonArray, "allCourse");
                    allCoursesRecyclerView.setAdapter(allCoursesAdapter);
                    AnimationUtil.animate(context, allCoursesRecyclerView);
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
    }

}
