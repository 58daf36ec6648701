/*
 * Loads a list of tests from the server and shows it in a searchable RecyclerView, with a panel
 * that shows the server's message when the request fails. The fetch runs in onResume, so the list
 * is requested again each time the screen returns to the foreground, and each success replaces the
 * adapter. The "fetchType" extra picks the request: "freeTest" asks for free tests by user id
 * alone, and any other value asks for the tests of the course named by the "courseId" extra. The
 * search box filters whichever adapter is current.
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
import co.lorrefen.study.trend1.sqlite.TestDetailListAdapter;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListActivity extends BasePaymentActivity {

    RecyclerView testDetailListRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    /**
     * Null until the first successful response, and the search callback checks for that, so typing
     * before any data arrives does nothing.
     */
    TestDetailListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_test_detail_list);

        // The title comes from the "label" extra and is empty when that key is missing.
        setTitle(getIntent().getExtras().getString("label", ""));

        showBackButton();

        testDetailListRecyclerView = findViewById(R.id.testDetailListRecyclerView);
        testDetailListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Starts hidden; only an error callback makes it visible.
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

    /**
     * Sends one of two requests and fills the list from the "test" array of the response; courseId
     * is read once here and handed to the adapter in both branches.
     */
    private void callAPI() {
        // Defaults to an empty string, as when the free-test button opens this screen without any
        // "courseId" extra.
        final String courseId = getIntent().getExtras().getString("courseId", "");
        // The null default lets a missing "fetchType" fall through to the course branch instead of
        // reaching equals.
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("fetchType", null) != null
                && getIntent().getExtras().getString("fetchType").equals("freeTest")) {
            new RunApi(TestDetailListActivity.this).post(new UserFunction().freeTest(new AppManager(context).getUserId()), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        resultNotFoundLinearLayout.setVisibility(View.GONE);
                        // A JSONException from a missing "test" array skips the adapter swap, so
                        // the previous list stays on screen.
                        adapter = new TestDetailListAdapter(context, response.getJSONArray("test"), courseId);
                        testDetailListRecyclerView.setAdapter(adapter);
                        AnimationUtil.animate(context, testDetailListRecyclerView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    // The not-found panel is shown here and hidden again by a later success.
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            });
        } else {
            // Course branch: handled the same way as the free branch, but the request also carries
            // courseId.
            new RunApi(TestDetailListActivity.this).post(new UserFunction().testList(new AppManager(this).getUserId(), courseId), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        resultNotFoundLinearLayout.setVisibility(View.GONE);
                        adapter = new TestDetailListAdapter(context, response.getJSONArray("test"), courseId);
                        testDetailListRecyclerView.setAdapter(adapter);
                        AnimationUtil.animate(context, testDetailListRecyclerView);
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

}
