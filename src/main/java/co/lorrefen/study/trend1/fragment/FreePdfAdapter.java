/*
 * Shows each free PDF as a text-only row and opens its file from the server in PDF_View on a tap.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.lorrefen.study.trend1.FreePdfActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.JsonRowAdapter;
import co.lorrefen.study.trend1.application.StudyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Free PDF rows filtered by title; a tap opens the server's file in PDF_View.
 */
public class FreePdfAdapter extends JsonRowAdapter {

    public FreePdfAdapter(Context context, FreePdfActivity activity, JSONArray jsonArray) {
        super(context, jsonArray, "pdfTitle");
    }

    @Override
    protected void bind(View view, final JSONObject row) throws JSONException {
        // PDF rows carry no image, so the row layout's image view is hidden.
        view.findViewById(R.id.imageView).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.titleTextView)).setText(row.getString("pdfTitle"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PDF_View.class);
                // pdfFile is read with optString when the row is tapped; a missing key gives an
                // empty string, so the address ends at the folder.
                intent.putExtra("pdf", StudyApplication.setting(R.string.server_url) + "adminImage/pdfFile/" + row.optString("pdfFile"));
                context.startActivity(intent);
            }
        });
    }
}
