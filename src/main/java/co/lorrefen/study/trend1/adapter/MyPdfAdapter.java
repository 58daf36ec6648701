/*
 * Shows a course's PDF list in a RecyclerView, each row with a view action and a download action,
 * and filters the rows by title. The row listeners use activityName and the entry's access and
 * isPurchased strings to choose one of three paths: open the PDF viewer, hand a download to the
 * downloads screen, or fetch course info and show a purchase dialog. That dialog keeps the chosen
 * plan's price and package id in two adapter fields, which its buy button passes to the owning
 * fragment's payment call. Storage permission requests also go through that fragment.
 */
package co.lorrefen.study.trend1.adapter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.StudyApplication;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPdfAdapter extends RecyclerView.Adapter<MyPdfAdapter.ViewHolder> implements Filterable {

    /**
     * Used to start activities, build the purchase dialog, inflate its rows and check permissions.
     */
    private Context context;
    /**
     * Price and package id of the plan currently selected in the purchase dialog; set when the
     * dialog is built and on each plan tap, then read by the buy button.
     */
    String coursePrice, coursePackageId;
     /**
      * The fragment hosting the list; it receives the permission request and the payment call.
      */
     private PdfFragmentTabView pdfFragmentTabView;

    /**
     * Rows currently shown; getItemCount and onBindViewHolder read this, and publishResults
     * replaces it with each filter result.
     */
    private JSONArray jsonArray;
    /**
     * Full list given to the constructor; filtering always searches this one, so clearing the
     * search brings every row back.
     */
    private JSONArray jsonArrayOriginal;
    private String activityName, courseId;

    public MyPdfAdapter(Context context, PdfFragmentTabView pdfFragmentTabView, JSONArray jsonArrayUser, String activityName, String courseId) {
        this.context = context;
        this.pdfFragmentTabView = pdfFragmentTabView;
        this.jsonArray = jsonArrayUser;
        // Both fields start as the same array; filtering builds new arrays and only reassigns
        // jsonArray, so the full list stays intact.
        this.jsonArrayOriginal = jsonArrayUser;
        this.activityName = activityName;
        this.courseId = courseId;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            // Each entry needs string values for pdfFile, pdfTitle, access and isPurchased; if one
            // is missing, getString throws and the rest of the binding for this row, including
            // both click listeners, is skipped after logging.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
                String pdfFile = jsonObject.getString("pdfFile");
                String pdfTitle = jsonObject.getString("pdfTitle");
                String access = jsonObject.getString("access");
                String isPurchased = jsonObject.getString("isPurchased");

                holder.pdfNameTextView.setText(pdfTitle);

                // Only the last row hides its divider; with 5 rows, position 4 gets GONE while 0
                // to 3 are set VISIBLE again, which a recycled holder needs.
                if (position == getItemCount() - 1) {
                    holder.dividerLine.setVisibility(View.GONE);
                } else {
                    holder.dividerLine.setVisibility(View.VISIBLE);
                }

                holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In "myCourse" the PDF opens with no access check; in "allCourse" it
                        // opens only when access is "0" or isPurchased is "1", otherwise the
                        // purchase dialog is fetched. Any other activityName, or null, makes the
                        // tap do nothing.
                        if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {

                            Intent intent = new Intent(context, PDF_View.class);
                            // The viewer receives a full URL built from the server's base path plus
                            // the entry's file name.
                            intent.putExtra("pdf", StudyApplication.setting(R.string.server_url) + "adminImage/pdfFile/" + pdfFile);
                            context.startActivity(intent);

                        } else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {

                            if (access.equals("0") || isPurchased.equals("1")) {

                                Intent intent = new Intent(context, PDF_View.class);
                                intent.putExtra("pdf", StudyApplication.setting(R.string.server_url) + "adminImage/pdfFile/" + pdfFile);
                                context.startActivity(intent);
                            } else {
                                showCourseInfo(courseId);
                            }
                        }
                    }
                });

                holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same access rule as the view action, but the download starts only when
                        // Util reports a connection; without one the tap does nothing.
                        if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {


                            boolean isInternetConnected = Util.isInternetConnected(context);
                            if (isInternetConnected) {
                                downloadPDF(pdfFile, pdfTitle + ".pdf");
                            }
                        } else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {
                            if (access.equals("0") || isPurchased.equals("1")) {

                                boolean isInternetConnected = Util.isInternetConnected(context);
                                if (isInternetConnected) {

                                    downloadPDF(pdfFile, pdfTitle + ".pdf");
                                }
                            } else {
                                showCourseInfo(courseId);
                            }
                        }

                    }
                });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty search returns the full list itself; any other text builds a new array
                // from the full list.
                String searchString = constraint.toString();
                JSONArray matches;

                if (searchString.isEmpty()) {
                    matches = jsonArrayOriginal;
                } else {
                    JSONArray tempFilteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            String pdfTitle = jsonObject.getString("pdfTitle");

                            // Matching is a case-insensitive substring test, so searching "bio"
                            // keeps a title "Intro to Biology". Entries without a pdfTitle are
                            // logged and left out.
                            if (pdfTitle.toLowerCase().contains(searchString.toLowerCase())) {
                                tempFilteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    matches = tempFilteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering; swapping the reference and calling
                // notifyDataSetChanged redraws every row.
                jsonArray = (JSONArray) results.values;
                notifyDataSetChanged();
            }
        };
    }

    private void downloadPDF(String pdfFile, String title) {
        // The download URL is built the same way as the viewer's URL, from the server setting plus
        // the file name.
        String videoStreamURL = StudyApplication.setting(R.string.server_url) + "adminImage/pdfFile/" + pdfFile;
        boolean isFilePermission = hasFilePermission();
        // Without both storage permissions nothing is downloaded in this call; the fragment is
        // asked for them, and the user has to tap download again after granting.
        if (isFilePermission) {
            boolean isInternetConnected = Util.isInternetConnected(context);
            if (isInternetConnected) {
                Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing DownloadsTabViewActivity in the task
                // is brought forward and the activities above it are finished, instead of stacking
                // another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The downloads screen's video-named keys carry the PDF: downloadType "PDF" marks
                // the kind, the file name serves as id, the image is empty, and tab 1 is selected.
                intent.putExtra("videoStreamURL", videoStreamURL);
                intent.putExtra("downloadType", "PDF");
                intent.putExtra("videoTitle", title);
                intent.putExtra("videoId", pdfFile);
                intent.putExtra("videoImg", "");
                intent.putExtra("selectedTab", 1);

                context.startActivity(intent);

            }

        } else {
            requestFilePermission();
        }
    }

    /**
     * Returns false at the first permission not granted, so reaching the count check means both
     * were granted and count equals 2.
     */
    private boolean hasFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int count = 0;
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                count++;
            } else {
                return false;
            }
        }
        if (count == permissions.length) {
            return true;
        } else {
            return false;
        }
    }

    private void requestFilePermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Requested through the fragment under request code 5, so the answer is delivered to that
        // fragment.
        pdfFragmentTabView.requestPermissions(permissions, 5);
    }

    /**
     * Holds the row's title, its two tappable areas and the divider, looked up once per inflated
     * row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout, downloadPdfRelativeLayout;
        public View dividerLine;

        public ViewHolder(View itemView) {
            super(itemView);
            pdfNameTextView = itemView.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = itemView.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = itemView.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = itemView.findViewById(R.id.dividerLine);
        }
    }

    /**
     * Posts a course-info request built by UserFunction for the given course. On success it builds
     * the purchase dialog from the response's first course and its plans. Only a successful
     * response is handled here, and nothing is shown when courses is empty or a needed key is
     * missing.
     */
    private void showCourseInfo(String courseId) {

        RunApi callApi = new RunApi(context);
        UserFunction userFunction = new UserFunction();
        JSONObject jsonObject = userFunction.courseInfo(courseId);
        callApi.post(jsonObject, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // This local jsonArray shadows the adapter's displayed list; only the response
                    // is read here.
                    JSONArray jsonArray = response.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        // With no title bar and a transparent window background, the layout's own
                        // background forms the dialog.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        dialog.getWindow().setBackgroundDrawable(
                                new ColorDrawable(Color.TRANSPARENT));

                        dialog.setContentView(R.layout.dialog_buy_course);

                        ImageView imgCourse = dialog.findViewById(R.id.imageView);
                        TextView tvCourseTitle = dialog.findViewById(R.id.courseName);
                        TextView tvCourseAmount = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);

                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Cleared before plan rows are added, so the table holds exactly one row
                        // per plan.
                        tableLayout.removeAllViews();

                        JSONObject course = (JSONObject) jsonArray.get(0);
                        String courseName = course.getString("courseName");
                        String courseImg = course.getString("courseImg");
                        // The course price is shown first but replaced by the last plan's amount
                        // below whenever any plans exist.
                        coursePrice = course.getString("coursePrice");

                        tvCourseTitle.setText(courseName);
                        Picasso.get()
                                .load(StudyApplication.setting(R.string.server_url) + "adminImage/course/" + courseImg)
                                .placeholder(R.drawable.ic_list_placeholder)
                                .into(imgCourse);
                        // The currency symbol comes from a string resource decoded by
                        // Html.fromHtml, and the price is appended after a space.
                        tvCourseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // A response without a plans array throws here, before dialog.show, so no
                        // dialog appears.
                        JSONArray plans = response.getJSONArray("plans");
                        // Gson maps the plans array to PlanDetail objects; an empty array adds no
                        // rows and keeps the course price and a null package id.
                        PlanDetail[] planData = new Gson().fromJson(plans.toString(), PlanDetail[].class);
                        if (planData != null && planData.length > 0) {
                            for (int i = 0; i < planData.length; i++) {
                                final PlanDetail planDetail = planData[i];
                                View layoutRowItem = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
                                TextView tvAmount = layoutRowItem.findViewById(R.id.selectedAmountText);
                                TextView tvMonth = layoutRowItem.findViewById(R.id.selectedMonthText);
                                final ImageView selectPlanImageView = layoutRowItem.findViewById(R.id.selectedPlanImageView);

                                tvAmount.setText(planDetail.getAmount() + "/");
                                tvMonth.setText(planDetail.getPackageDisplayName());

                                // The last plan is preselected: its amount replaces the shown
                                // price and its package id is stored, so pressing buy without
                                // tapping a plan pays for it. With three plans, the third is
                                // marked.
                                if (i == planData.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    tvCourseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                layoutRowItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Every row's marker is reset first, so only the tapped
                                        // row shows as selected; each child of the table is a plan
                                        // row added by this loop.
                                        for (int j = 0; j < tableLayout.getChildCount(); j++) {
                                            RelativeLayout relativeLayout = (RelativeLayout) tableLayout.getChildAt(j);
                                            ImageView selectPlanImageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                            selectPlanImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // Writing the adapter fields makes the buy button use the
                                        // tapped plan; the amount text is then refreshed and
                                        // animated.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();

                                        tvCourseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, tvCourseAmount);
                                    }
                                });
                                tableLayout.addView(layoutRowItem);
                            }
                        }

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog closes before the fragment's payment call gets the
                                // course id, the name, and the selected price and package id.
                                dialog.dismiss();
                                pdfFragmentTabView.callPayment(courseId, courseName, coursePrice, coursePackageId);
                            }
                        });

                        dialog.show();

                        // Posted 10 ms after show, so the dialog has been laid out and the image
                        // container has a measured width to work from.
                        final Handler handler = new Handler();
                        final int delay = 10;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);

                                //set dynamic height to course image
                                int measuredWidth = imageContainerRelativeLayout.getMeasuredWidth();
                                // Sets a 16:9 height from the width: 320 px wide gives 320 / 16 *
                                // 9 = 180 px, cast to int.
                                double multiple = measuredWidth / 16.0;
                                double height = multiple * 9;

                                ViewGroup.LayoutParams layoutParams = imageContainerRelativeLayout.getLayoutParams();
                                layoutParams.height = (int) height;
                                imageContainerRelativeLayout.setLayoutParams(layoutParams);

                            }
                        }, delay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


}
