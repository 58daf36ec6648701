/*
 * Keeps two references to the row data: jsonArray is what the list shows, and jsonArrayOriginal is
 * the full list that each search scans. The filter builds a new array off the main thread, then
 * publishResults swaps it in and refreshes. Subclasses supply bind and may override rowLayout.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of a JSONArray shown in item_row (or a subclass's row layout), filtered by a case-insensitive match on one text field
 * (an empty search keeps every row). Subclasses bind each row's views.
 */
public abstract class JsonRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Protected so that subclasses can start activities from row taps.
     */
    protected Context context;
    private JSONArray jsonArray;
    /**
     * Never reassigned, so repeated searches always start from the full list rather than from an
     * earlier result.
     */
    private final JSONArray jsonArrayOriginal;
    private final String filterKey;

    public JsonRowAdapter(Context context, JSONArray jsonArray, String filterKey) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.filterKey = filterKey;
    }

    protected abstract void bind(View view, JSONObject row) throws JSONException;

    protected int rowLayout() {
        return R.layout.item_row;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass. bind looks up
        // the child views on every bind.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(rowLayout(), parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // A JSONException is printed and skipped, and the other rows still bind.
            bind(holder.itemView, jsonArray.getJSONObject(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The array passed to the constructor must not be null, because the count is read from it
        // directly.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased. For example, "ALG" matches the title "Linear
                // algebra".
                String searchString = constraint.toString().toLowerCase();
                JSONArray filtered = new JSONArray();
                for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                    // optJSONObject returns null for entries that are not objects, and those
                    // entries are dropped from every result.
                    JSONObject row = jsonArrayOriginal.optJSONObject(i);
                    if (row != null && row.optString(filterKey).toLowerCase().contains(searchString)) {
                        filtered.put(row);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the reference is swapped, on the main thread, so binding never sees a
                // partly built list.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
