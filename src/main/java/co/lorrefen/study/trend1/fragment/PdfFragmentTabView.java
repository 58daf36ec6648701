/*
 * Loads one subject's PDF list from the server when the view is created, using the video tab's
 * layout, and filters that list as the header search text changes. The mode argument picks the
 * request. The response's "pdf" array becomes a MyPdfAdapter, and a server error message takes the
 * list's place. The adapter field is set only after the reply arrives, so searching depends on
 * that late-set state.
 */
package co.lorrefen.study.trend1.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.MyPdfAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the PDFs of one subject through MyPdfAdapter: "myCourse" loads the user's course PDFs and
 * "allCourse" all course PDFs. It keeps VideoFragmentTabView's layout, callPayment and payment
 * result, and loads PDFs in place of videos. It also reports the storage-permission answer that
 * MyPdfAdapter asks for (request code 5).
 */
public class PdfFragmentTabView extends VideoFragmentTabView {

    /**
     * Null until the server answers, and onTextChanged ignores searches until then.
     */
    MyPdfAdapter pdfAdapter;

    public static PdfFragmentTabView newInstance(String activityName, String courseId, String subjectId) {
        PdfFragmentTabView f = new PdfFragmentTabView();
        // The same arguments as the video tab's.
        f.setArguments(VideoFragmentTabView.newInstance(activityName, courseId, subjectId).getArguments());
        return f;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Replaces VideoFragmentTabView's video loading, so its onViewCreated is not called.
        final RecyclerView recyclerView = view.findViewById(R.id.videoRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        final LinearLayout resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        // Hidden at first, so the message shows only after a failed request.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        final String activityName = getArguments().getString("activityName");
        String subjectId = getArguments().getString("subjectId");
        // An empty string when no user id is saved, and the server is sent that empty string.
        String userId = AppManager.getInstance(getContext()).getUserId();
        UserFunction userFunction = new UserFunction();
        // For example, "myCourse" posts the tag myCoursePdf, "allCourse" posts allCoursePdf, and
        // any other value gives null.
        JSONObject request = "myCourse".equals(activityName) ? userFunction.myCoursePdf(subjectId, userId)
                : "allCourse".equals(activityName) ? userFunction.allCoursePdf(subjectId, userId) : null;
        // With no request there is no call: the list stays empty and the not-found message stays
        // hidden.
        if (request == null) {
            return;
        }
        new RunApi(getContext()).post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // Passing the fragment lets MyPdfAdapter's permission request come back to
                    // this fragment's onRequestPermissionsResult.
                    pdfAdapter = new MyPdfAdapter(getContext(), PdfFragmentTabView.this, response.getJSONArray("pdf"), activityName, getArguments().getString("courseId"));
                    recyclerView.setAdapter(pdfAdapter);
                } catch (JSONException e) {
                    // A reply without a "pdf" array ends here; no adapter is set and no message is
                    // shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // RunApi passes either the server's message or its own text for no connection or a
                // failed call.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(message);
            }
        });
    }

    @Override
    public void onTextChanged(String searchString) {
        if (pdfAdapter != null) {
            // A search typed before the reply arrives is not applied again once the adapter is
            // set.
            pdfAdapter.getFilter().filter(searchString);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 5) {
            boolean granted = true;
            // The "granted" toast needs every result to be granted. One denial, such as read
            // granted and write denied, gives "Permission denied".
            for (int grantResult : grantResults) {
                granted &= grantResult == PackageManager.PERMISSION_GRANTED;
            }
            Toast.makeText(getContext(), granted ? "Permission granted" : "Permission denied", Toast.LENGTH_SHORT).show();
        }
    }
}
