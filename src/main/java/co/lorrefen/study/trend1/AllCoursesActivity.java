/*
 * Loads a course list from the server and shows it in a RecyclerView, or shows the not-found panel
 * with the error message. Which list is asked for depends on mode, which onCreate reads once.
 * Subclasses set mode in their constructor, which runs before onCreate, so MyCoursesActivity gets
 * the myCourses request and the "My Courses" title. The adapter also receives mode, so its items
 * can act per list.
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists every course in "allCourse" mode, or, for {@link MyCoursesActivity}, the user's purchased
 * courses in "myCourse" mode; an error shows the not-found panel with the server's message.
 */
public class AllCoursesActivity extends MenuActivity {

    /**
     * Default mode. Only "myCourse" switches to the purchased list; any other value gives the full
     * list.
     */
    String mode = "allCourse";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_top_courses);
        boolean mine = mode.equals("myCourse");
        setTitle(mine ? "My Courses" : "All Courses");
        showBackButton();

        final RecyclerView recyclerView = findViewById(R.id.allCoursesRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden until an error arrives; a success leaves it hidden.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        String userId = AppManager.getInstance(context).getUserId();
        UserFunction userFunction = new UserFunction();
        new RunApi(context).post(mine ? userFunction.myCourses(userId) : userFunction.allCourses(userId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A reply without a "courses" array throws here. The exception is only logged,
                    // so the screen stays empty and shows no message.
                    recyclerView.setAdapter(new AllCoursesAdapter(context, response.getJSONArray("courses"), mode));
                    AnimationUtil.animate(context, recyclerView);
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
