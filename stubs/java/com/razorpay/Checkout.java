package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in (stubs/) for the payment service's checkout, which can't be had here. open() answers
 * the activity, which must be a PaymentResultListener, on the main thread: unpaid (a payment
 * error) unless a test's own call to setTestPaymentResult(true) made it pay, and then with a new
 * payment id.
 */
public class Checkout {

    public static final int PAYMENT_CANCELED = 0;

    private static boolean pays = false;

    public static void setTestPaymentResult(boolean paid) {
        pays = paid;
    }

    public void open(final Activity activity, JSONObject options) {
        final PaymentResultListener listener = (PaymentResultListener) activity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (pays) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(PAYMENT_CANCELED, "Payment not completed");
                }
            }
        });
    }
}
