/*
 * Serves as the app's home screen: it wires up a grid of menu tiles, fills a banner slideshow and
 * a horizontal list of latest courses from network replies, scans QR codes, and checks the device
 * after a fresh login. onCreate binds the views and then starts the course, banner and device
 * requests; their callbacks fill the views later, so nothing in onCreate waits for a reply. The
 * banner callback, its timer task and onDestroy share totalBanners, currentPage and timer. Request
 * code 2 links callPayment to onActivityResult, and CAMERA_ACCESS_REQUEST_CODE links the
 * permission request to onRequestPermissionsResult; any other result code is treated as a possible
 * scan result.
 */
package co.lorrefen.study.trend1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.fragment.AllCoursesAdapter;
import co.lorrefen.study.trend1.menu.SlidingViewPageAdapter;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.Util;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends MenuActivity implements View.OnClickListener {

    ProgressBar bannerProgressBar;
    ViewPager viewPager;
    RecyclerView latestCourseRecyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; it must stay
     * different from 2, which marks payment results.
     */
    public static final int CAMERA_ACCESS_REQUEST_CODE = 4;
    /**
     * totalBanners is set when the banner reply arrives; currentPage is the next pager index the
     * slideshow timer will show, so it runs from 0 up to totalBanners before it wraps.
     */
    int totalBanners = 0, currentPage = 0;
    /**
     * Stays null until a banner reply with at least one entry arrives, which is why onDestroy
     * checks it before cancelling.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_dashboard);

        RelativeLayout videoButton = findViewById(R.id.videoButton);
        RelativeLayout pdfButton = findViewById(R.id.pdfButton);
        RelativeLayout doubtButton = findViewById(R.id.doubtButton);
        RelativeLayout offerButton = findViewById(R.id.offerButton);
        RelativeLayout scanQReButton = findViewById(R.id.scanQReButton);
        LinearLayout videoButton1 = findViewById(R.id.videoButton1);
        LinearLayout pdfButton1 = findViewById(R.id.pdfButton1);
        LinearLayout myCoursesButton = findViewById(R.id.myCoursesButton);
        LinearLayout liveClassButton = findViewById(R.id.liveClassButton);
        LinearLayout allCoursesButton = findViewById(R.id.allCoursesButton);
        LinearLayout booksButton = findViewById(R.id.booksButton);
        LinearLayout topCoursesButton = findViewById(R.id.topCoursesButton);
        LinearLayout testButton = findViewById(R.id.testButton);
        bannerProgressBar = findViewById(R.id.bannerProgressBar);
        latestCourseRecyclerView = findViewById(R.id.latestCourseRecyclerView);
        // Horizontal and not reversed, so position 0 is the leftmost course; the insert observer
        // in latestCourse scrolls back to it.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestCourseRecyclerView.setLayoutManager(linearLayoutManager);
        viewPager = findViewById(R.id.viewPager);

        videoButton1.setOnClickListener(this);
        pdfButton1.setOnClickListener(this);
        doubtButton.setOnClickListener(this);
        offerButton.setOnClickListener(this);
        scanQReButton.setOnClickListener(this);
        myCoursesButton.setOnClickListener(this);
        liveClassButton.setOnClickListener(this);
        allCoursesButton.setOnClickListener(this);
        booksButton.setOnClickListener(this);
        topCoursesButton.setOnClickListener(this);
        testButton.setOnClickListener(this);

        // Both requests are started before deviceVerification, so the dashboard begins loading
        // even when the device check later sends the user back to login.
        latestCourse();
        sliding();

        deviceVerification();
    }

    @Override
    public void onClick(View view) {
        // Every destination except the all-courses screen opens only when Util.isInternetConnected
        // returns true; otherwise that branch does nothing.
        switch (view.getId()) {
            case R.id.videoButton1:
                Intent videoIntent = new Intent(context, FreeVideoActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(videoIntent);
                }
                break;

            case R.id.pdfButton1:
                Intent newPdfIntent = new Intent(context, FreePdfActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(newPdfIntent);
                }
                break;
            case R.id.doubtButton:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/samplecoaching"));
                if (Util.isInternetConnected(context)) {
                    startActivity(browserIntent);
                }
                break;

            case R.id.offerButton:
                Intent offerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://coaching.example/"));
                if (Util.isInternetConnected(context)) {
                    startActivity(offerIntent);
                }
                break;
            case R.id.scanQReButton:
                // Tapping is the only path to a scan: after permission is granted, the user must
                // tap again, since the permission result only shows a toast.
                if (hasCameraPermission()) {
                    // Asking for Camera Feature
                    if (isCameraAvailable()) {
                        IntentIntegrator integrator = new IntentIntegrator(this);
                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                        integrator.setPrompt("Scan a QR Code");
                        integrator.setCameraId(0);
                        integrator.setBeepEnabled(true);
                        integrator.setOrientationLocked(true);
                        integrator.initiateScan();
                    } else {
                        Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    requestCameraPermission();
                }
                break;
            case R.id.myCoursesButton:
                Intent myCourseIntent = new Intent(context, MyCoursesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(myCourseIntent);
                }
                break;
            case R.id.liveClassButton:
                Intent liveCourseIntent = new Intent(context, LiveClassActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(liveCourseIntent);
                }
                break;
            // The all-courses screen is the one tile that opens without the connectivity check.
            case R.id.allCoursesButton:
                Intent allCourseIntent = new Intent(context, AllCoursesActivity.class);
                startActivity(allCourseIntent);
                break;
            case R.id.booksButton:
                Intent bookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://coaching.example/Book%20Page.html"));
                if (Util.isInternetConnected(context)) {
                    startActivity(bookIntent);
                }
                break;
            case R.id.topCoursesButton:
                Intent topIntent = new Intent(context, TopCoursesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(topIntent);
                }
                break;
            case R.id.testButton:
                Intent testIntent = new Intent(context, TestSeriesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(testIntent);
                }
                break;
        }
    }

    public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Sizes the banner container to the screen width and then asks the server for banners; the
     * pager, its tab dots and the auto-advance timer are set up only when the reply holds at least
     * one banner.
     */
    private void sliding() {
        RelativeLayout slidingContainerRelativeLayout = findViewById(R.id.slidingContainerRelativeLayout);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        // A 16:9 box: a screen 1080 pixels wide gives (int)(1080 × 0.5625) = 607 pixels of height.
        int height = (int) (width * 0.5625);
        ViewGroup.LayoutParams params = slidingContainerRelativeLayout.getLayoutParams();
        params.height = height;
        slidingContainerRelativeLayout.setLayoutParams(params);
        RunApi runApi = new RunApi(context);
        String studentId = new AppManager(this).getUserId();
        UserFunction userFunction = new UserFunction();
        JSONObject request = userFunction.banner(studentId);
        runApi.post(request, false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getJSONArray throws when the key is missing or is not an array, which lands
                    // in the catch and leaves the pager without an adapter.
                    final JSONArray bannerJsonArray = response.getJSONArray("banner");
                    if (bannerJsonArray != null && bannerJsonArray.length() > 0) {
                        totalBanners = bannerJsonArray.length();
                        viewPager.setAdapter(new SlidingViewPageAdapter(DashboardActivity.this, bannerJsonArray));
                        final TabLayout tabLayout = findViewById(R.id.tabIndicator);
                        tabLayout.setupWithViewPager(viewPager, true);
                        //auto sliding every 4 seconds
                        final Handler handler = new Handler();
                        final Runnable update = new Runnable() {
                            public void run() {
                                // With 3 banners the ticks show pages 0, 1, 2; on the fourth tick
                                // currentPage is 3, so it resets to 0 and the slideshow loops. The
                                // first tick reselects page 0, already on screen, so the first
                                // visible change comes at 8 seconds.
                                if (currentPage == totalBanners) {
                                    currentPage = 0;
                                }
                                viewPager.setCurrentItem(currentPage++, true);
                            }
                        };
                        timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(update);
                            }
                        }, 4000, 4000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {

            }

            @Override
            public void notify(Context context, String message) {
                // The banner progress bar is hidden only from this override; onSuccess never
                // touches it.
                super.notify(context, message);
                bannerProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns false as soon as any listed permission is missing; with only CAMERA in the list,
     * this is a single check.
     */
    private boolean hasCameraPermission() {
        String Permissions[] = {Manifest.permission.CAMERA};

        for (String permission : Permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                return false;
            }
        }
        return true;
    }

    private void requestCameraPermission() {
        String Permissions[] = {Manifest.permission.CAMERA};
        // The cast only holds while context refers to this activity.
        final Activity activity = (Activity) context;
        ActivityCompat.requestPermissions(activity, Permissions, CAMERA_ACCESS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes pass through with only the super call.
        switch (requestCode) {
            case CAMERA_ACCESS_REQUEST_CODE:
                boolean permissionFlag = true;
                // One denied entry is enough to report denial.
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionFlag = false;
                        break;
                    }
                }
                showToast((permissionFlag) ? "Permission granted" : "Permission denied");
                break;
        }
    }

    // latest course
    private void latestCourse() {
        // Asks for all courses for the stored user and shows them in the horizontal list; the
        // reply's courses array goes to AllCoursesAdapter in its allCourse mode with its final
        // flag set to true.
        final RunApi runApi = new RunApi(this);
        String studentId = new AppManager(this).getUserId();
        UserFunction userFunction = new UserFunction();
        JSONObject request = userFunction.allCourses(studentId);
        runApi.post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray latestCourseJSONArray = response.getJSONArray("courses");
                    AllCoursesAdapter latestCourseAdapter = new AllCoursesAdapter(context, latestCourseJSONArray, "allCourse", true);
                    // Registered before setAdapter so that any later insert into this adapter
                    // scrolls the list back to the first course.
                    latestCourseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            // scroll back to the start whenever items are inserted
                            linearLayoutManager.scrollToPosition(0);
                        }
                    });
                    latestCourseRecyclerView.setAdapter(latestCourseAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the payment screen with the course details as extras; the price goes under the key
     * coursePrice. Its result comes back to onActivityResult under request code 2.
     */
    public void callPayment(String courseId, String courseName, String courseAmount, String coursePackageId) {
        Intent razorPayIntent = new Intent(context, RazorPayActivity.class);
        razorPayIntent.putExtra("courseId", courseId);
        razorPayIntent.putExtra("courseName", courseName);
        razorPayIntent.putExtra("coursePrice", courseAmount);
        razorPayIntent.putExtra("coursePackageId", coursePackageId);
        startActivityForResult(razorPayIntent, 2);
    }

    /**
     * Runs only when this screen was opened with extras that include isFromLogin set to true;
     * every other launch skips the check.
     */
    private void deviceVerification() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            boolean isFromLogin = getIntent().getBooleanExtra("isFromLogin", false);
            if (isFromLogin) {
                // ANDROID_ID is sent together with the stored user id, so the server can accept or
                // reject this device for the account.
                @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                String userId = new AppManager(context).getUserId();

                RunApi runApi = new RunApi(DashboardActivity.this);
                UserFunction userFunction = new UserFunction();
                JSONObject postObject = userFunction.deviceVerification(deviceId, userId);
                runApi.post(postObject, false, new ApiCallback() {

                    // A successful reply changes nothing here; the user simply stays on the
                    // dashboard.
                    @Override
                    public void onSuccess(final JSONObject response) {


                    }

                    @Override
                    public void onErrorMessage(Context context, String message) {
                        // The login status is cleared before the connectivity check, so when
                        // offline the user stays on the dashboard with the status already false.
                        AppManager.getInstance(context).setLoginStatus(false);
                        Intent loginActivity = new Intent(context, LoginActivity.class);
                        // The server's message travels to the login screen under
                        // deviceVerificationMessage so it can be shown there.
                        loginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        loginActivity.putExtra("deviceVerificationMessage", message);
                        if (Util.isInternetConnected(context)){
                            startActivity(loginActivity);
                            finish();
                        }

                    }
                });
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the payment screen launched by callPayment; any other code is handed
        // to the scanner parser.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK whose payment extra is false or missing shows nothing at all; only
                // non-OK results get the failure alert.
                boolean isPaymentSuccess = data.getBooleanExtra("payment", false);
                if (isPaymentSuccess) {
                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");
                    View okButton = dialog.findViewById(R.id.okButton);
                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            // Relaunching the dashboard and finishing this instance runs onCreate
                            // again, so the course list and banners are requested afresh after the
                            // purchase.
                            Intent indexPage = new Intent(context, DashboardActivity.class);
                            indexPage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(indexPage);
                            finish();
                        }
                    });
                    dialog.show();
                }
            } else {
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.");
            }
        } else {
            // parseActivityResult returns null when the code is not the scanner's, and that case
            // falls through to super.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                // Null contents means the scan was backed out of without reading a code.
                if (result.getContents() == null) {
                    Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "Scanned: " + result.getContents(), Toast.LENGTH_LONG).show();
                    // The scanned text is opened as a URI with ACTION_VIEW, so whatever app
                    // handles that URI receives it, if any does.
                    Intent startQrCodeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getContents()));
                    try {
                        startActivity(startQrCodeIntent);
                    } catch (ActivityNotFoundException e) {
                        // Plain text, or a scheme no app opens: the toast above is all it shows.
                        e.printStackTrace();
                    }
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Asks before closing; setCancelable(false) keeps the back key and outside taps from
     * dismissing it, so one of the two buttons must be chosen.
     */
    private void exitDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Alert")
                .setMessage("Do you want to exit from app?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Finishes only this activity; nothing else in the app is closed here.
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Stops the banner timer, so a closed or restarted dashboard leaves none running.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no banner reply with entries arrived before the screen closed, so there is no
        // timer to cancel.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        String className = this.getClass().getSimpleName();
        // Only an instance whose runtime class is named DashboardActivity shows the exit prompt; a
        // subclass with another name gets the default back behaviour from super.
        if (className.equalsIgnoreCase("DashboardActivity")) {
            exitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
