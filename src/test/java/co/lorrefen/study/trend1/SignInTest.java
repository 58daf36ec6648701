/*
 * Runs account flows from the splash screen onward against the stub backend: login field checks
 * and refusal, the password visibility toggle, registration followed by login and restart,
 * forgotten password via an OTP, and logout when the device id changes. Before each test the
 * device id is written to Settings.Secure.ANDROID_ID; one test changes it partway through. launch
 * checks that the splash screen starts nothing until Constant.splashScreenWaitingTime has passed
 * on the main looper, then returns what it starts. logIn builds a login screen from that intent
 * and submits it. session is read to check the stored login status.
 */
package co.lorrefen.study.trend1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.Constant;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;


import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Obtained once per test instance and read after the flows to check whether the stored session
     * is logged in.
     */
    private final AppManager session = AppManager.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        StubBackend.start();
        setDevice("a");
    }

    @After
    public void tearDown() {
        StubBackend.stop();
    }

    private static void setDevice(String id) {
        // Writes the device id into secure settings; the other-device test switches it from "a" to
        // "b".
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What the launcher opens after its wait. */
    private static Intent launch() {
        Activity splash = start(SplashActivity.class, null);
        // Nothing may start before the wait; idleFor then moves the clock forward by exactly the
        // splash time.
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constant.splashScreenWaitingTime));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static View fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        // Returns the root so calls chain, as in fill(fill(root, a, x), b, y).
        return root;
    }

    private static String error(Activity screen, int id) {
        // getError returns a CharSequence; String.valueOf turns it into a String so assertEquals
        // compares text, and a missing error becomes "null".
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private static Intent opens(Activity from, Class<?> screen) {
        // Waits until from finishes, then requires its next started intent to target screen and
        // returns it for building that screen.
        StubBackend.waitFor(from::isFinishing);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen, shadowOf(next).getIntentClass());
        return next;
    }

    private static LoginActivity logIn(String mobile, String password) {
        // Every call walks a fresh splash-to-login path, so earlier calls leave no field state
        // behind.
        LoginActivity login = start(LoginActivity.class, launch());
        fill(fill(login.getWindow().getDecorView(), R.id.mobileNumberEditText, mobile), R.id.passwordEditText, password)
                .findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void loginMarksFieldsShowsRefusalEyeToggles() {
        assertEquals("Enter Mobile Number", error(logIn("", "p"), R.id.mobileNumberEditText));
        assertEquals("Enter valid Mobile Number", error(logIn("987654321", "p"), R.id.mobileNumberEditText));
        // A password of a single space is rejected as empty, while the nine-digit number above
        // fails the length check.
        assertEquals("Enter Password", error(logIn("9876543210", " "), R.id.passwordEditText));
        LoginActivity login = logIn("9876543210", "wrong");
        // A well-formed but wrong password only produces the backend's refusal as a toast.
        StubBackend.waitFor(() -> "Invalid mobile number or password".equals(ShadowToast.getTextOfLatestToast()));

        EditText password = login.findViewById(R.id.passwordEditText);
        login.findViewById(R.id.passwordShowHideImageView).performClick();
        // Each tap on the eye icon flips between plain and masked text.
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        login.findViewById(R.id.passwordShowHideImageView).performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void newUserRegistersLogsInRestartOpensDashboard() {
        LoginActivity login = start(LoginActivity.class, launch());
        login.findViewById(R.id.registerButton).performClick();
        RegisterActivity register = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
        View form = fill(fill(fill(register.getWindow().getDecorView(), R.id.nameEditText, "Neha"),
                R.id.emailEditText, "n@x.in"), R.id.passwordEditText, "neha1234");
        fill(form, R.id.mobileNumberEditText, "900000000").findViewById(R.id.registerButton).performClick();
        // A nine-digit number is rejected before any request; the ten-digit one below goes through
        // and closes the form.
        assertEquals("Enter valid Mobile Number", error(register, R.id.mobileNumberEditText));
        fill(form, R.id.mobileNumberEditText, "9000000001").findViewById(R.id.registerButton).performClick();
        StubBackend.waitFor(register::isFinishing);
        assertEquals("Registration successful, please log in", ShadowToast.getTextOfLatestToast());

        opens(logIn("9000000001", "neha1234"), DashboardActivity.class);
        Intent restart = launch();
        assertEquals(DashboardActivity.class, shadowOf(restart).getIntentClass());
        // A restart skips the login screen and opens the dashboard with isFromLogin true, so the
        // session persists across launches.
        assertTrue(restart.getBooleanExtra("isFromLogin", false));
    }

    @Test
    public void forgotPasswordWithLoggedOtpLogsIn() {
        LoginActivity login = start(LoginActivity.class, launch());
        login.findViewById(R.id.forgotButton).performClick();
        View form = fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mobileNumberEditText, "9876543210");
        // Console output is captured only while the number is submitted, so the OTP printed by the
        // stub backend lands in the buffer; the original stream is restored once the OTP field
        // appears.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        form.findViewById(R.id.submitButton).performClick();
        StubBackend.waitFor(() -> form.findViewById(R.id.otpEditText).isShown());
        System.setOut(out);
        // (?s) lets .* span lines, so everything except the six digits after "OTP for 9876543210:
        // " is dropped; with no such line, the whole log is returned unchanged.
        String otp = log.toString().replaceAll("(?s).*OTP for 9876543210: (\\d{6}).*", "$1");
        fill(form, R.id.otpEditText, otp).findViewById(R.id.submitButton).performClick();
        // The OTP dialog closes once the code is accepted, and the latest dialog then holds the
        // new-password form.
        StubBackend.waitFor(() -> !form.isShown());

        fill(fill(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.passwordEditText, "new123"),
                R.id.confirmPasswordEditText, "new123").findViewById(R.id.submitButton).performClick();
        opens(login, DashboardActivity.class);
        // Setting the new password signs in directly: login finishes into the dashboard and the
        // session status is true.
        assertTrue(session.getLoginStatus());
    }

    @Test
    public void otherDeviceLogsOutWithServerMessage() {
        opens(logIn("9876543210", "asha1234"), DashboardActivity.class);
        setDevice("b");
        // With the device id changed, a relaunch opens the dashboard, which finishes into the
        // login screen; that screen is then built to show the backend's message.
        start(LoginActivity.class, opens(start(DashboardActivity.class, launch()), LoginActivity.class));
        assertFalse(session.getLoginStatus());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView);
        assertEquals("Your account is active on another device. Please log in again.", message.getText());
    }
}
