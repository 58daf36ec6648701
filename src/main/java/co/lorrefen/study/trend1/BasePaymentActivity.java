/*
 * Starts the checkout screen for a course and handles what it returns. A purchase confirmed by the
 * payment screen shows a dialog whose OK restarts the app at the dashboard. Any result other than
 * RESULT_OK shows a payment-failed dialog.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import co.lorrefen.study.trend1.util.Util;

/**
 * A list screen that sells courses: callPayment opens RazorPayActivity, and its result on request
 * code 2 is shown as DashboardActivity shows it.
 */
public class BasePaymentActivity extends MenuActivity {

    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        Intent intent = new Intent(context, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", coursePrice);
        intent.putExtra("coursePackageId", coursePackageId);
        // Request code 2 is the code onActivityResult checks, so changing one means changing both.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                if (data.getBooleanExtra("payment", false)) {
                    final Dialog dialog = Util.alertDialog(context, "Course Purchased", "इस कोर्स को देखने के लिए My Test Series पे क्लिक करे।  ");
                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(context, DashboardActivity.class);
                            // Clearing the task drops this screen and everything under it, so the
                            // dashboard opens fresh and back cannot return to the purchase flow.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });
                }
            } else {
                // A checkout that finishes without setting a result arrives as RESULT_CANCELED and
                // also lands here.
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }
}
