/*
 * Shows two pages in a ViewPager whose fragments come from VideoPdfFragmentAdapter, given the
 * launching intent's activityName, courseId and subjectId. A TabLayout is linked to that pager.
 * Each change to the header search text goes to the adapter together with the index of the visible
 * page.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.VideoPdfFragmentAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

import com.google.android.material.tabs.TabLayout;

/**
 * A subject's Videos and PDF tabs, titled with extra subjectName; the header search goes to the
 * tab shown.
 */
public class VideoPdfTabViewActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_video_pdf_tab_view);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("subjectName"));
        showBackButton();

        final ViewPager viewPager = findViewById(R.id.viewPager);
        // The page count 2 matches the two tabs renamed below. If the adapter gave fewer pages,
        // getTabAt would return null and setText would throw.
        final VideoPdfFragmentAdapter adapter = new VideoPdfFragmentAdapter(getSupportFragmentManager(), context, 2,
                intent.getStringExtra("activityName"), intent.getStringExtra("courseId"), intent.getStringExtra("subjectId"));
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, so the fixed labels
        // must be set after it.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.getTabAt(0).setText("Videos");
        tabLayout.getTabAt(1).setText("PDF");

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                // The current page is read on every text change, so a search goes to the page
                // visible at that moment: 0 for Videos, 1 for PDF.
                adapter.onTextChanged(viewPager.getCurrentItem(), searchString);
            }
        });
    }
}
