/*
 * Lists the live classes for the logged-in user and handles buying one through RazorPayActivity.
 * init sends the stored user id, fills the RecyclerView from the "liveClass" array, and shows the
 * error panel on failure. callPayment starts checkout with request code 2. onActivityResult
 * matches that code and, on a confirmed payment, shows a purchase dialog whose OK button opens
 * DashboardActivity and closes this screen. A cancelled or failed checkout gets an alert instead.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.LiveClassAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassActivity extends MenuActivity {

    /**
     * Assigned only in the success callback. Until then, search input is dropped by the null check
     * below.
     */
    LiveClassAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_live_class);

        setTitle("Live Classes");
        showBackButton();
        init();
    }

    private void init() {

        RecyclerView liveClassRecyclerView = findViewById(R.id.liveClassRecyclerView);
        liveClassRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The request is per user: the id stored by AppManager at login is sent, so the list
        // reflects that account.
        new RunApi(context).post(new UserFunction().liveClass(AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A reply missing "liveClass" ends in the catch. The exception is only logged
                    // and the list stays empty.
                    JSONArray jsonArray = jsonObject.getJSONArray("liveClass");

                    adapter = new LiveClassAdapter(context, jsonArray);
                    liveClassRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, liveClassRecyclerView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                // The filter runs on whatever the adapter currently holds, which is the full list
                // from the last reply.
                if (adapter != null)
                    adapter.getFilter().filter(searchString);
            }
        });
    }


    /**
     * Public entry point for starting checkout for one course. The four strings go to
     * RazorPayActivity under the extra keys it reads: the amount travels as "coursePrice", not
     * under its parameter name.
     */
    public void callPayment(String courseId, String courseName, String courseAmount, String coursePackageId) {
        Intent intent = new Intent(context, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", courseAmount);
        intent.putExtra("coursePackageId", coursePackageId);
        // Request code 2 must match the case in onActivityResult, or the payment result would be
        // ignored.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Any result other than RESULT_OK falls to the else branch and shows the "Payment
                // Failed" alert.
                if (resultCode == RESULT_OK) {
                    // The payment outcome is read from the "payment" extra and defaults to false.
                    // An OK result without that extra is therefore treated as unpaid, and no
                    // dialog appears.
                    boolean paymentStatus = data.getBooleanExtra("payment", false);
                    if (paymentStatus) {

                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window background lets the rounded shape of dialog_alert
                        // show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_alert);

                        TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                        TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                        titleTextView.setText("Course Purchased");
                        messageTextView.setText("इस कोर्स को देखने के लिए Live Class पे क्लिक करे।  ");

                        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, DashboardActivity.class);
                                // Asks for the existing task to be cleared so the user lands on
                                // the dashboard rather than back in the course list. finish() then
                                // closes this activity explicitly.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // The message assumes cancellation, although every non-OK result code reaches
                    // this branch.
                    Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
                }
                break;
        }
    }
}
