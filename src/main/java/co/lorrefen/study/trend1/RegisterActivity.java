/*
 * Checks the four registration fields in turn and posts them with UserFunction.register once all
 * of them pass. A failed check leaves the request unsent and puts the error and focus on the first
 * bad field. Only a success reply is handled here: the server's message appears as a toast and the
 * screen finishes.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import org.json.JSONObject;

/**
 * Registration screen: name, email, mobile and password, checked like the login fields. On success
 * it shows the server's message and goes back to the login screen.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        EditText nameEditText = findViewById(R.id.nameEditText);
        EditText emailEditText = findViewById(R.id.emailEditText);
        EditText mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        EditText passwordEditText = findViewById(R.id.passwordEditText);
        Button registerButton = findViewById(R.id.registerButton);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked in order; the first failure marks its field and stops. Values are sent
                // trimmed.
                String name = nameEditText.getText().toString().trim();
                String email = emailEditText.getText().toString().trim();
                String mobile = mobileNumberEditText.getText().toString().trim();
                String password = passwordEditText.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEditText.setError("Enter Name");
                    nameEditText.requestFocus();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailEditText.setError(email.isEmpty() ? "Enter Email" : "Enter valid Email");
                    emailEditText.requestFocus();
                } else if (mobile.isEmpty()) {
                    mobileNumberEditText.setError("Enter Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (mobile.length() != 10) {
                    mobileNumberEditText.setError("Enter valid Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (password.isEmpty()) {
                    passwordEditText.setError("Enter Password");
                    passwordEditText.requestFocus();
                } else {
                    new RunApi(context).post(new UserFunction().register(name, email, mobile, password), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            showToast(jsonObject.optString("message"));
                            // Finishing returns to whichever screen started registration, with
                            // nothing passed back.
                            finish();
                        }
                    });
                }
            }
        });
    }
}
