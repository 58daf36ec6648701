/*
 * Shows a searchable list of free PDFs fetched from the server. On creation the screen sets its
 * frame layout, title and back button, then init posts the free-PDF request through RunApi. A
 * successful reply fills the RecyclerView with a FreePdfAdapter built from the "pdf" array. An
 * error reply instead shows the not-found panel with the server's message. Header search text goes
 * to the adapter's filter, but only once the adapter exists.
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
import co.lorrefen.study.trend1.fragment.FreePdfAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfActivity extends MenuActivity {

    /**
     * Stays null until the server reply arrives, so the search callback has to check it before
     * filtering.
     */
    FreePdfAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_free_pdf);

        setTitle("Free PDF");
        showBackButton();
        init();
    }

    private void init() {

        RecyclerView freePdfRecyclerView = findViewById(R.id.freePdfRecyclerView);
        freePdfRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        // Hides the not-found panel before the request, so it only appears if onErrorMessage runs.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().freeCoursePdf(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A reply without a "pdf" array throws JSONException here. The exception is
                    // only printed, so the list stays empty and no error panel is shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("pdf");

                    // The adapter gets this activity as well as the context, so item views can
                    // call back into the screen.
                    adapter = new FreePdfAdapter(context, FreePdfActivity.this, jsonArray);
                    freePdfRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, freePdfRecyclerView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                // Reuses the not-found panel to show the server's error text in place of the list.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                // Typing before the reply arrives does nothing, because there is no adapter to
                // filter yet.
                if (adapter != null)
                    adapter.getFilter().filter(searchString);
            }
        });
    }
}
