/*
 * Supplies a two-tab pager, with the video list at position 0 and the PDF list at position 1. Both
 * fragments are built once in the constructor from the same activity name, course id and subject
 * id. Keeping those instances lets onTextChanged send search text to the same fragments the pager
 * shows. The page count is whatever totalTabs the caller passes.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;

public class VideoPdfFragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private int totalTabs;
    private String activityName, courseId, subjectId;

    /**
     * Created once per adapter; getItem hands back these same objects each time rather than new
     * ones.
     */
    VideoFragmentTabView videoFragmentTabView;
    PdfFragmentTabView pdfFragmentTabView;

    public VideoPdfFragmentAdapter(FragmentManager fm, Context context, int totalTabs, String activityName, String courseId, String subjectId) {
        super(fm);
        this.context = context;
        this.totalTabs = totalTabs;

        this.activityName = activityName;
        this.courseId = courseId;
        this.subjectId = subjectId;

        videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, subjectId);
        pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, subjectId);
    }
    /**
     * Like the other constructor, with the pager's lifecycle behavior given.
     */
    public VideoPdfFragmentAdapter(FragmentManager fm, int behavior, Context context, int totalTabs, String activityName, String courseId, String subjectId) {
        super(fm,behavior);
        this.context = context;
        this.totalTabs = totalTabs;

        this.activityName = activityName;
        this.courseId = courseId;
        this.subjectId = subjectId;

        videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, subjectId);
        pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, subjectId);
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 have a fragment; any other position returns null.
        switch (position) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    /**
     * Forwards the search text only to the tab at currentTab; values other than 0 and 1 are
     * ignored.
     */
    public void onTextChanged(int currentTab, String searchText) {
        switch (currentTab) {
            case 0:
                videoFragmentTabView.onTextChanged(searchText);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(searchText);
                break;

        }
    }
}
