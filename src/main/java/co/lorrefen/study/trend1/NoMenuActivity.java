package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A screen with a header that shows its title, and a content frame below it that
 * {@link #setFrameView(int)} fills. No back button and no search.
 */
public class NoMenuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }

    public void setFrameView(int layoutId) {
        FrameLayout frameLayout = findViewById(R.id.frameLayout);
        getLayoutInflater().inflate(layoutId, frameLayout, true);
    }

    /**
     * Both setTitle forms end here, so the header shows whatever title the screen sets.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView headerTitleTextView = findViewById(R.id.headerTitleTextView);
        if (headerTitleTextView != null) {
            headerTitleTextView.setText(title);
        }
    }
}
