/*
 * Shows course subjects from a JSON array in a RecyclerView, opens VideoPdfTabViewActivity for the
 * tapped subject and filters rows by subject name. The constructor stores the same array in two
 * fields. jsonArray is what is displayed and is replaced by each filter result, while
 * jsonArrayOriginal stays the source every search reads, so both narrowing and widening a search
 * start from the full list. activityName and courseId pass unchanged into each launch intent.
 */
package co.lorrefen.study.trend1.menu;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.VideoPdfTabViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayListAdapter extends RecyclerView.Adapter<PlayListAdapter.ViewHolder> implements Filterable {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Never reassigned after construction; filtering always reads from it, so clearing the search
     * brings every row back.
     */
    private JSONArray jsonArrayOriginal;
    private String courseId;
    private String activityName;

    public PlayListAdapter(Context context, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @Override
    public PlayListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play_list, parent, false);
        return new PlayListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayListAdapter.ViewHolder holder, int position) {
        try {
            // Throws JSONException when a row lacks "subjectName" or "id"; the catch only prints
            // it.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String subjectName = jsonObject.getString("subjectName");
            holder.subjectNameTextView.setText(subjectName);
            final String subjectId = jsonObject.getString("id");

            // Because holders are recycled, the listener is set again on every bind, and it
            // captures the subjectId and subjectName of the current position.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VideoPdfTabViewActivity.class);
                    intent.putExtra("activityName", activityName);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("subjectId", subjectId);
                    intent.putExtra("subjectName", subjectName);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array gives zero rows; an empty search when the original array is null also ends
        // up here.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Android runs this on a worker thread; it only reads jsonArrayOriginal and builds
                // a new array, and the displayed array is swapped later in publishResults on the
                // main thread.
                String searchString = charSequence.toString();
                JSONArray matches;

                if (searchString.isEmpty()) {
                    matches = jsonArrayOriginal;
                } else {
                    JSONArray tempJsonArray = new JSONArray();

                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match: searching "mat" keeps
                            // "Mathematics" and "Applied Math" but not "Physics"; an entry without
                            // subjectName throws and is skipped through the catch.
                            if (jsonObject.getString("subjectName").toLowerCase().contains(searchString.toLowerCase())) {
                                tempJsonArray.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    matches = tempJsonArray;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;


            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the displayed array and redraws every row; after an empty search this is
                // the same object as jsonArrayOriginal.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView subjectNameTextView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View view) {
            super(view);
            subjectNameTextView = view.findViewById(R.id.subjectNameTextView);
            relativeLayout = view.findViewById(R.id.relativeLayout);
        }
    }
}
