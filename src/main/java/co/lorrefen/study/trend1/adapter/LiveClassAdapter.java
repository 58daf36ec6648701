package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.util.BuyCourseDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live-class rows, shown and filtered by title like video rows. A free (access "0") or bought
 * (isPurchased "1") class opens the player; another opens the buy dialog, paid through
 * LiveClassActivity.callPayment.
 */
public class LiveClassAdapter extends FreeVideoAdapter {

    public LiveClassAdapter(Context context, JSONArray jsonArray) {
        super(context, jsonArray);
    }

    @Override
    protected void onRowClick(JSONObject row) {
        if (row.optString("access").equals("0") || row.optString("isPurchased").equals("1")) {
            super.onRowClick(row);
        } else {
            BuyCourseDialog.show(context, row.optString("courseId"), ((LiveClassActivity) context)::callPayment);
        }
    }
}
