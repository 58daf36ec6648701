package co.lorrefen.study.trend1.sqlite;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestQuestionsActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists tests (testName, totalQuestions), filtered by a case-insensitive match on testName. A row
 * starts the test in TestQuestionsActivity; a test is found by its testId, so courseId is unused.
 */
public class TestDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context context;
    private JSONArray jsonArray, jsonArrayOriginal;

    public TestDetailListAdapter(Context context, JSONArray jsonArray, String courseId) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_detail_list, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            JSONObject obj = jsonArray.getJSONObject(position);
            final String testId = obj.getString("testId"), testName = obj.getString("testName");
            ((TextView) holder.itemView.findViewById(R.id.testNameTextView)).setText(testName);
            ((TextView) holder.itemView.findViewById(R.id.totalQuestionsTextView)).setText(obj.getString("totalQuestions") + " Questions");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, TestQuestionsActivity.class)
                            .putExtra("testId", testId).putExtra("testName", testName));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String search = charSequence.toString().toLowerCase();
                JSONArray filtered = new JSONArray();
                for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                    JSONObject obj = jsonArrayOriginal.optJSONObject(i);
                    if (obj != null && obj.optString("testName").toLowerCase().contains(search)) {
                        filtered.put(obj);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
