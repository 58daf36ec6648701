/*
 * Binds each test row of a JSON array to item_test_detail_list and makes a tap open
 * TestQuestionsActivity for that test. rowLayout names the row layout, and bind fills one row view
 * from one JSONObject of the array given to JsonRowAdapter.
 */
package co.lorrefen.study.trend1.sqlite;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestQuestionsActivity;
import co.lorrefen.study.trend1.adapter.JsonRowAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists tests (testName, totalQuestions), filtered by a case-insensitive match on testName. A row
 * starts the test in TestQuestionsActivity; a test is found by its testId, so courseId is unused.
 */
public class TestDetailListAdapter extends JsonRowAdapter {

    public TestDetailListAdapter(Context context, JSONArray jsonArray, String courseId) {
        super(context, jsonArray, "testName");
    }

    @Override
    protected int rowLayout() {
        return R.layout.item_test_detail_list;
    }

    @Override
    protected void bind(View view, JSONObject row) throws JSONException {
        // Both values are read before the listener is made, so a tap uses this row's values. A row
        // missing either key throws JSONException out of bind.
        final String testId = row.getString("testId"), testName = row.getString("testName");
        ((TextView) view.findViewById(R.id.testNameTextView)).setText(testName);
        ((TextView) view.findViewById(R.id.totalQuestionsTextView)).setText(row.getString("totalQuestions") + " Questions");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two values captured above go to the next screen.
                context.startActivity(new Intent(context, TestQuestionsActivity.class)
                        .putExtra("testId", testId).putExtra("testName", testName));
            }
        });
    }
}
