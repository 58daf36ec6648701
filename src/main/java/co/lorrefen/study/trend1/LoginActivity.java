/*
 * Handles sign-in, forgot-password with OTP, and password reset, storing the returned user
 * profile. The login button checks the mobile number and password, then callLoginAPI sends them
 * with the device's ANDROID_ID. The forgot dialog has two stages, tracked by isOTPMode. The first
 * submit requests an OTP and starts the shared countDownTimer. The second submit verifies the OTP,
 * then resetPassword opens a new dialog. A successful login or reset saves the user through
 * AppManager and replaces the task with DashboardActivity. showDeviceVerificationDialog runs on
 * creation to show any message passed in the launching intent.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.Constant;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * One timer shared across forgot-password dialogs. startTimer cancels any previous one before
     * starting, so at most one countdown drives the resend link.
     */
    CountDownTimer countDownTimer;

    /**
     * True while the password is shown as plain text. The toggle reads it and then flips it.
     */
    boolean passwordFlag = false;
    /**
     * False while the forgot dialog asks for a mobile number, true once an OTP has been sent.
     * Submit uses it to pick which stage to run.
     */
    boolean isOTPMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        EditText mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        ImageView passwordShowHideImageView = findViewById(R.id.passwordShowHideImageView);
        Button loginButton = findViewById(R.id.loginButton);
        Button registerButton = findViewById(R.id.registerButton);
        Button forgotButton = findViewById(R.id.forgotButton);

        // Runs before any input, so a message passed in the launching intent is shown as soon as
        // the screen opens.
        showDeviceVerificationDialog();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure. For example, "98765" passes
                // the empty check but fails the length check, which requires exactly 10 characters
                // after trimming.
                if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Enter Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Enter valid Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Enter Password");
                    passwordEditText.requestFocus();
                } else {
                    callLoginAPI(mobileNumberEditText.getText().toString().trim(), passwordEditText.getText().toString().trim());
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, RegisterActivity.class);
                startActivity(intent);
            }
        });

        passwordShowHideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With the flag true, the password is currently visible, so masking is restored
                // and the icon switches back to the "show" eye.
                if (passwordFlag) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_on);
                } else {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_off);
                }
                passwordFlag = !passwordFlag;
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset on every opening, so a new dialog always starts at the mobile-number
                // stage, even if an earlier one reached the OTP stage.
                isOTPMode = false;

                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.setContentView(R.layout.dialog_forgot_password);

                ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
                // These views belong to the dialog and shadow the activity's fields of the same
                // name. The number typed here is separate from the login form.
                EditText mobileNumberEditText = dialog.findViewById(R.id.mobileNumberEditText);
                EditText otpEditText = dialog.findViewById(R.id.otpEditText);
                Button submitButton = dialog.findViewById(R.id.submitButton);
                TextView resendOTPTextView = dialog.findViewById(R.id.resendOTPTextView);
                LinearLayout otpLinearLayout = dialog.findViewById(R.id.otpLinearLayout);
                TextView timerTextView = dialog.findViewById(R.id.timerTextView);


                // Non-cancelable, so the dialog closes only through the close icon or a verified
                // OTP. The close icon also stops the timer.
                dialog.setCancelable(false);
                timerTextView.setVisibility(View.GONE);
                otpLinearLayout.setVisibility(View.GONE);
                otpEditText.setVisibility(View.GONE);
                // Resend stays disabled until the first countdown finishes and onFinish enables
                // it.
                resendOTPTextView.setEnabled(false);

                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The timer is null if no OTP was ever requested, so cancel runs only when
                        // one exists.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        dialog.dismiss();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!isOTPMode) {
                            if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                                mobileNumberEditText.setError("Enter Mobile Number");
                                mobileNumberEditText.requestFocus();
                            } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                                mobileNumberEditText.setError("Enter valid Mobile Number");
                                mobileNumberEditText.requestFocus();
                            } else {
                                new RunApi(context).post(new UserFunction().forgotOTP(mobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        // Entering OTP mode only after the server accepts the
                                        // number means a failed request leaves the dialog at the
                                        // mobile stage.
                                        otpEditText.setVisibility(View.VISIBLE);
                                        otpLinearLayout.setVisibility(View.VISIBLE);
                                        isOTPMode = true;
                                        showToast("We have sent OTP to your mobile number");
                                        startTimer(timerTextView, resendOTPTextView);
                                    }
                                });
                            }
                        } else {
                            if (otpEditText.getText().toString().trim().isEmpty()) {
                                otpEditText.setError("Enter OTP");
                                otpEditText.requestFocus();
                            } else if (otpEditText.getText().toString().trim().length() != 6) {
                                otpEditText.setError("Enter valid OTP");
                                otpEditText.requestFocus();
                            } else {
                                // Sends the mobile number again with the OTP. Editing the number
                                // after the OTP was sent changes which number is verified.
                                new RunApi(context).post(new UserFunction().validateForgotOTP(mobileNumberEditText.getText().toString().trim(), otpEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        resetPassword(mobileNumberEditText.getText().toString().trim());
                                        dialog.dismiss();
                                        // The timer is non-null here: OTP mode is reached only by
                                        // the success path that also calls startTimer.
                                        countDownTimer.cancel();
                                    }
                                });
                            }
                        }


                    }
                });

                resendOTPTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resends to whatever number is in the field now. On success the countdown
                        // restarts, which disables the link again.
                        new RunApi(context).post(new UserFunction().forgotOTP(mobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                showToast("We have sent OTP to your mobile number");
                                startTimer(timerTextView, resendOTPTextView);
                            }
                        });
                    }
                });

                dialog.show();
            }
        });
    }

    private void showDeviceVerificationDialog() {
        if (getIntent().getExtras() != null) {
            // Shown only when the intent has extras and ObjectUtil.notNull accepts the
            // "deviceVerificationMessage" value.
            if (ObjectUtil.notNull(getIntent().getStringExtra("deviceVerificationMessage"))) {
                String message = getIntent().getStringExtra("deviceVerificationMessage");

                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.device_verification_alert);
                dialog.setCancelable(false);

                TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                Button okButton = dialog.findViewById(R.id.okButton);

                // Html.fromHtml parses any markup, and toString keeps only the text, so tags are
                // dropped rather than styled.
                messageTextView.setText(Html.fromHtml(message).toString());

                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }

    private void callLoginAPI(final String mobileNumber, final String password) {
        // The device's ANDROID_ID is sent with the credentials so the server can tie the login to
        // this device.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RunApi(context).post(new UserFunction().loginAPI(mobileNumber, password, androidId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Reads the four profile fields from the nested "user" object. If any is
                    // missing, JSONException skips all the AppManager writes and navigation, and
                    // the user stays on the login screen.
                    String userId = jsonObject.getJSONObject("user").getString("userId");
                    String name = jsonObject.getJSONObject("user").getString("name");
                    String email = jsonObject.getJSONObject("user").getString("email");
                    String mobile = jsonObject.getJSONObject("user").getString("mobile");

                    // The login flag and profile are saved before the dashboard starts, so the
                    // dashboard can read them straight away.
                    AppManager.getInstance(context).setLoginStatus(true);
                    AppManager.getInstance(context).setUserId(userId);
                    AppManager.getInstance(context).setProfileName(name);
                    AppManager.getInstance(context).setProfileEmail(email);
                    AppManager.getInstance(context).setProfileMobile(mobile);

                    Intent intent = new Intent(context, DashboardActivity.class);
                    // NEW_TASK with CLEAR_TASK replaces the whole back stack. Pressing back from
                    // the dashboard will not return to the login screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timerTextView.setVisibility(View.VISIBLE);

        // Resend is greyed and disabled for the length of each countdown, and onFinish re-enables
        // it in the theme color.
        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);

        // Constant.otpWaitingTime is in seconds, multiplied here into milliseconds, and the
        // display updates every second.
        countDownTimer = new CountDownTimer(Constant.otpWaitingTime * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For 75000 ms, sec = 75 % 60
                // = 15 and mins = ((75000 - 15) / 1000) / 60 = 74 / 60 = 1, giving "1:15". Seconds
                // are not zero-padded, so 65000 ms shows "1:5".
                long sec = (millisUntilFinished / 1000) % 60;
                long mins = ((millisUntilFinished - sec) / 1000) / 60;
                timerTextView.setText("(" + mins + ":" + sec + " second left to resend)");
            }

            // Clears and hides the timer text and turns the resend link back on for another
            // request.
            public void onFinish() {
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }
        }.start();
    }


    /**
     * Opened only after the server validates the forgot-password OTP. The mobile number comes from
     * that dialog and is sent with the new password.
     */
    private void resetPassword(final String mobile) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_reset_password);

        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        EditText passwordEditText = dialog.findViewById(R.id.passwordEditText);
        EditText confirmPasswordEditText = dialog.findViewById(R.id.confirmPasswordEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);

        dialog.setCancelable(false);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new password must be non-empty and equal to the confirmation after trimming
                // both. Otherwise, the first failing field gets the error and focus.
                if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter new Password");
                    passwordEditText.requestFocus();
                } else if (confirmPasswordEditText.getText().toString().trim().isEmpty()) {
                    confirmPasswordEditText.setError("Please re-enter new Password");
                    confirmPasswordEditText.requestFocus();
                } else if (!passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())) {
                    confirmPasswordEditText.setError("Both Password should be same");
                    confirmPasswordEditText.requestFocus();
                } else {
                    new RunApi(context).post(new UserFunction().resetPassword(mobile, passwordEditText.getText().toString().trim()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            try {
                                // Expects the same "user" object as the login reply, so a
                                // successful reset also logs the user in.
                                String userId = jsonObject.getJSONObject("user").getString("userId");
                                String name = jsonObject.getJSONObject("user").getString("name");
                                String email = jsonObject.getJSONObject("user").getString("email");
                                String mobile = jsonObject.getJSONObject("user").getString("mobile");

                                AppManager.getInstance(context).setLoginStatus(true);
                                AppManager.getInstance(context).setUserId(userId);
                                AppManager.getInstance(context).setProfileName(name);
                                AppManager.getInstance(context).setProfileEmail(email);
                                AppManager.getInstance(context).setProfileMobile(mobile);

                                Intent intent = new Intent(context, DashboardActivity.class);
                                // Same navigation as a normal login: the back stack is replaced
                                // with the dashboard and this activity finishes.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
        dialog.show();
    }

}
