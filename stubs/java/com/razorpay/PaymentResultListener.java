package com.razorpay;

/**
 * Stand-in (stubs/) for the payment service's result listener: the activity that opens the
 * checkout implements it and hears how the payment ended.
 */
public interface PaymentResultListener {

    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String response);
}
