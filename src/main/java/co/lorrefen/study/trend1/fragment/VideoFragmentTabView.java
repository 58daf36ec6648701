/*
 * Shows one subject's video list inside a tab, loaded from the server and narrowed by search text,
 * and runs a payment round trip. newInstance stores activityName, courseId and subjectId in the
 * fragment arguments, and onViewCreated reads them to choose the "myCourse" or the "allCourse"
 * request. The success callback builds a MyVideoAdapter and keeps it in the adapter field, which
 * onTextChanged uses for filtering. callPayment starts RazorPayActivity with request code 2, and
 * onActivityResult reacts only to that code.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RazorPayActivity;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.MyVideoAdapter;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoFragmentTabView extends BaseFragment {

    /**
     * Set only when a video request succeeds; until then it stays null, which onTextChanged checks
     * for.
     */
    MyVideoAdapter adapter;

    /**
     * Puts the three values in the arguments bundle so they survive when the system recreates the
     * fragment; onViewCreated loads data only if activityName is "myCourse" or "allCourse".
     */
    public static VideoFragmentTabView newInstance(String activityName, String courseId, String subjectId) {

        VideoFragmentTabView f = new VideoFragmentTabView();
        Bundle bundle = new Bundle();
        bundle.putString("activityName", activityName);
        bundle.putString("courseId", courseId);
        bundle.putString("subjectId", subjectId);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_tabview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final RecyclerView videoRecyclerView = view.findViewById(R.id.videoRecyclerView);
        videoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        final LinearLayout resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        // Hidden at start; only an error callback makes the not-found panel visible.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // If activityName was never put, getString returns null and equals throws; any other value
        // matches neither branch and leaves the list empty with no message.
        if (this.getArguments() != null && this.getArguments().getString("activityName").equals("myCourse")) {
            // Posts the request for this subject and the stored user id; the callback runs later,
            // so it reads the arguments again when it builds the adapter.
            new RunApi(getContext()).post(new UserFunction().myCourseVideo(getArguments().getString("subjectId"), AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        // Throws JSONException when the response has no "video" array; the catch
                        // only prints it, so the list stays empty and the not-found panel stays
                        // hidden.
                        JSONArray jsonArray = response.getJSONArray("video");

                        // Passes this fragment to the adapter so it can call back into it, for
                        // example into callPayment; activityName and courseId pass through
                        // unchanged.
                        adapter = new MyVideoAdapter(getContext(), VideoFragmentTabView.this, jsonArray, getArguments().getString("activityName"), getArguments().getString("courseId"));
                        videoRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), videoRecyclerView);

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
        } else if (this.getArguments() != null && this.getArguments().getString("activityName").equals("allCourse")) {
            new RunApi(getContext()).post(new UserFunction().allCourseVideo(getArguments().getString("subjectId"), AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {

                    try {
                        JSONArray jsonArray = response.getJSONArray("video");

                        adapter = new MyVideoAdapter(getContext(), VideoFragmentTabView.this, jsonArray, getArguments().getString("activityName"), getArguments().getString("courseId"));
                        videoRecyclerView.setAdapter(adapter);
                        AnimationUtil.animate(getContext(), videoRecyclerView);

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

    /**
     * Request code 2 must match the check in onActivityResult; courseAmount goes out under the key
     * "coursePrice", not "courseAmount".
     */
    public void callPayment(String courseId, String courseName, String courseAmount, String coursePackageId) {
        Intent intent = new Intent(getContext(), RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", courseAmount);
        intent.putExtra("coursePackageId", coursePackageId);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK whose "payment" extra is false or missing shows nothing at all.
                boolean isPurchased = data.getBooleanExtra("payment", false);

                if (isPurchased) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The transparent window background lets the dialog_alert layout supply its
                    // own appearance instead of the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);

                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");

                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");

                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent dashboardActivity = new Intent(getContext(), DashboardActivity.class);
                            // CLEAR_TOP closes the activities above an existing DashboardActivity
                            // in the task, and finishing the host activity afterwards removes this
                            // screen as well.
                            dashboardActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(dashboardActivity);
                            getActivity().finish();
                        }
                    });

                    dialog.show();
                }
            } else {
                // Every result other than RESULT_OK for request 2 is reported as a failed payment,
                // including the user simply backing out.
                Util.alertDialog(getContext(), "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }

    /**
     * Does nothing until the first successful load has created the adapter; Android's
     * Filter.filter delivers its results asynchronously, so the list updates a little later.
     */
    public void onTextChanged(String searchString) {
        if (adapter != null) {
            adapter.getFilter().filter(searchString);
        }
    }
}
