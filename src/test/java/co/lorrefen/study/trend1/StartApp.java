/*
 * Walks the real start path and prints each screen. The launcher activity is found through the
 * package manager, not named, and is built from the launcher intent. Five seconds of looper time
 * then lead to the next screen, where the stored credentials are entered and submitted. The walk
 * ends at the dashboard once its course list and banners have loaded. show lays out each window at
 * phone size and prints its visible texts through texts, and next builds whatever activity the
 * previous one started. The backend is stopped in finally, so a failing step still shuts it down.
 */
package co.lorrefen.study.trend1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command's example (README): starts the stub backend, runs the app in Robolectric from
 * the manifest's launcher activity, signs in with a seeded account as a user would, and prints what
 * each screen it reaches shows. Run it with `mvn -q -B test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubBackend.start();
        try {
            // The host's part: a device has an id.
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c9a7e01d4b3c8");
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
            // The first resolved launcher entry is used, and its class name is set so the intent's
            // component and the class loaded below match.
            launcher.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            Activity activity = show(Robolectric.buildActivity(Activity.class.getClassLoader()
                    .loadClass(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get());

            // Five seconds of main looper time cover the splash screen's wait before it starts the
            // login screen.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            activity = show(next(activity));

            ((EditText) activity.findViewById(R.id.mobileNumberEditText)).setText("9876543210");
            ((EditText) activity.findViewById(R.id.passwordEditText)).setText("asha1234");
            activity.findViewById(R.id.loginButton).performClick();
            final Activity login = activity;
            // Waits for login to start the next screen before next consumes that intent.
            StubBackend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
            activity = next(activity);
            final Activity dashboard = activity;
            // Both conditions must hold, the course list bound and the banner spinner hidden, so
            // the printout shows loaded content.
            StubBackend.waitFor(() -> ((RecyclerView) dashboard.findViewById(R.id.latestCourseRecyclerView)).getAdapter() != null
                    && dashboard.findViewById(R.id.bannerProgressBar).getVisibility() == View.GONE);
            show(activity);
        } finally {
            StubBackend.stop();
        }
    }

    private static Activity next(Activity from) throws Exception {
        // Consumes the last started intent; if nothing was started it is null, and getComponent
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static Activity show(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Fixed 1080×1920 measurement and layout give every view a size and let lists create their
        // rows before texts walks the tree.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        System.out.println(texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // An invisible or gone view contributes nothing, including all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Empty text falls back to the hint, so an empty search field with hint "Search"
            // prints as "  Search".
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.append("  ").append(text).append('\n');
            }
        }
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            // A ViewPager with an adapter adds one line with its page count; as a ViewGroup it is
            // still walked below for its children's texts.
            out.append("  [").append(((ViewPager) view).getAdapter().getCount()).append(" banners]\n");
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in child order, so the printed lines follow the
            // view tree's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
