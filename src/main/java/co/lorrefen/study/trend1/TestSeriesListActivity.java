/*
 * Fetches a list of test series for the current user and shows it in a searchable RecyclerView,
 * with a message panel when the server reports an error. The kind of list comes from the
 * "fetchType" extra, which defaults to "myTest" when missing and is sent to both the request and
 * the adapter. Loading happens in onResume, so returning to this screen requests the list again
 * and swaps in a new adapter.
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
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.TestSeriesListAdapter;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListActivity extends BasePaymentActivity {

    RecyclerView courseRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    /**
     * Null until a response arrives, so search input before then is ignored.
     */
    TestSeriesListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_test_series_list);

        setTitle(getIntent().getExtras().getString("label", ""));

        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Starts hidden and becomes visible only through onErrorMessage.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                if (adapter != null) {
                    adapter.getFilter().filter(searchString);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        callAPI();
    }

    private void callAPI() {
        // The same "myTest" default is repeated in onSuccess, so a missing extra still gives a
        // request and an adapter of the same kind.
        new RunApi(TestSeriesListActivity.this).post(new UserFunction().testCourseList(new AppManager(this).getUserId(), getIntent().getExtras().getString("fetchType", "myTest")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without a "courses" array leaves the current list.
                    resultNotFoundLinearLayout.setVisibility(View.GONE);
                    adapter = new TestSeriesListAdapter(context, response.getJSONArray("courses"), getIntent().getExtras().getString("fetchType", "myTest"));
                    courseRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, courseRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // The panel shows the message text that the callback receives.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });
    }

}
