package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import org.json.JSONObject;

/**
 * Pays for a course (extras courseId, courseName, coursePrice, coursePackageId) through the payment
 * service's checkout and records the purchase on the server. Answers RESULT_OK with "payment" true,
 * or a cancel when the payment or the record fails.
 */
public class RazorPayActivity extends BaseActivity implements PaymentResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", getIntent().getStringExtra("courseName"));
            options.put("currency", "INR");
            // The checkout takes the amount in paise.
            options.put("amount", Math.round(Double.parseDouble(getIntent().getStringExtra("coursePrice")) * 100));
            new Checkout().open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        Intent intent = getIntent();
        JSONObject request = new UserFunction().purchaseCourse(new AppManager(context).getUserId(), intent.getStringExtra("courseId"),
                intent.getStringExtra("coursePackageId"), intent.getStringExtra("coursePrice"), paymentId);
        new RunApi(context).post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                setResult(RESULT_OK, new Intent().putExtra("payment", true));
            }

            @Override
            public void notify(Context context, String message) {
                finish();
            }
        });
    }

    @Override
    public void onPaymentError(int code, String response) {
        finish();
    }
}
