/*
 * Fetches a course and its plans with one courseInfo request, then builds a dialog that lists the
 * plans as rows in a table. A two-slot array shares the chosen price and package id between the
 * row click listeners and the Buy listener. Each row click clears every row's marker, marks itself
 * and updates the shown amount. The last row is clicked in code once it is added, so the dialog
 * opens with that plan chosen. Buy closes the dialog and passes the course id, name and the chosen
 * values to the PaymentCaller.
 */
package co.lorrefen.study.trend1.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.StudyApplication;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buy dialog for new code: the course from courseInfo with its plans, the last plan
 * preselected, a tap selects another, and Buy hands the choice to the caller's callPayment.
 */
public class BuyCourseDialog {

    /**
     * coursePrice and coursePackageId are the values the last row click left behind. If there are
     * no plans, they are the course's own price and null.
     */
    public interface PaymentCaller {
        void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId);
    }

    public static void show(final Context context, final String courseId, final PaymentCaller paymentCaller) {
        // The dialog appears only from onSuccess. Any other outcome gets ApiCallback's default
        // handling, and no dialog opens.
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray courses = response.getJSONArray("courses");
                    // An empty courses array shows nothing. When there are several courses, only
                    // the first is used.
                    if (courses.length() > 0) {
                        showDialog(context, courseId, courses.getJSONObject(0), response.getJSONArray("plans"), paymentCaller);
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key, here or inside showDialog, ends up here before
                    // dialog.show runs, so no dialog appears.
                    e.printStackTrace();
                }
            }
        });
    }

    private static void showDialog(final Context context, final String courseId, JSONObject course, JSONArray plans, final PaymentCaller paymentCaller) throws JSONException {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_buy_course);

        final String courseName = course.getString("courseName");
        final TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
        final TableLayout tableLayout = dialog.findViewById(R.id.table);
        // Clears the table so it holds only the plan rows added below. The marker reset loop walks
        // these children.
        tableLayout.removeAllViews();
        ((TextView) dialog.findViewById(R.id.courseName)).setText(courseName);
        Picasso.get().load(StudyApplication.setting(R.string.server_url) + "adminImage/course/" + course.getString("courseImg"))
                .placeholder(R.drawable.ic_list_placeholder).into((ImageView) dialog.findViewById(R.id.imageView));

        // choice[0] is the price and choice[1] the package id that Buy sends.
        final String[] choice = {course.getString("coursePrice"), null};
        // Starts with the course price. If there are no plans, no row click changes it.
        courseAmountTextView.setText(Html.fromHtml(context.getString(R.string.Rs)) + " " + choice[0]);

        // Gson maps the plans array, through its JSON text, into PlanDetail objects with the same
        // order as the rows.
        PlanDetail[] planDetails = new Gson().fromJson(plans.toString(), PlanDetail[].class);
        for (int i = 0; i < planDetails.length; i++) {
            final PlanDetail planDetail = planDetails[i];
            // Inflated without a parent, then attached to the table by addView below.
            final View row = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);
            ((TextView) row.findViewById(R.id.selectedAmountText)).setText(planDetail.getAmount() + "/");
            ((TextView) row.findViewById(R.id.selectedMonthText)).setText(planDetail.getPackageDisplayName());
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every row's marker is reset first, so only the tapped row looks selected
                    // afterwards.
                    for (int j = 0; j < tableLayout.getChildCount(); j++) {
                        ((ImageView) tableLayout.getChildAt(j).findViewById(R.id.selectedPlanImageView)).setImageResource(R.drawable.ic_double_arrow);
                    }
                    ((ImageView) row.findViewById(R.id.selectedPlanImageView)).setImageResource(R.drawable.ic_double_arrow_selected);
                    // Each listener holds its own planDetail. With plans at 799 and 499, tapping
                    // the 499 row sets choice to 499 and that plan's package id.
                    choice[0] = planDetail.getAmount();
                    choice[1] = planDetail.getCoursePackageId();
                    courseAmountTextView.setText(Html.fromHtml(context.getString(R.string.Rs)) + " " + choice[0]);
                    AnimationUtil.animate(context, courseAmountTextView);
                }
            });
            tableLayout.addView(row);
            // The last plan is preselected by running its own listener, which also fills choice
            // and the amount text. With no plans this never runs.
            if (i == planDetails.length - 1) {
                row.performClick();
            }
        }

        dialog.findViewById(R.id.buyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback gets whatever choice holds at the moment of the tap.
                dialog.dismiss();
                paymentCaller.callPayment(courseId, courseName, choice[0], choice[1]);
            }
        });
        dialog.show();
    }
}
