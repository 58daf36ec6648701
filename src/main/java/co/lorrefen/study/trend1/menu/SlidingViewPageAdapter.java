/*
 * Fills a ViewPager with banner pages built from a JSON array, loading each image with Picasso and
 * handling taps by purchase state. A banner whose isPurchased is "1" opens PlayListActivity for
 * its course as "allCourse"; any other value fetches the course info and its plans and shows a buy
 * dialog. The dialog adds one table row per plan, preselects the last plan and keeps the chosen
 * price and package id in the shared coursePrice and coursePackageId fields. The buy button hands
 * those fields to DashboardActivity.callPayment. The pager saves and restores no state.
 */
package co.lorrefen.study.trend1.menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.PlayListActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.application.StudyApplication;
import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.AnimationUtil;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingViewPageAdapter extends PagerAdapter {

    private Context context;
    private JSONArray jsonArray;
    private LayoutInflater inflater;

    public SlidingViewPageAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Pairs with instantiateItem, which adds the page view and returns that same view as the
        // page key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null array yields an empty pager rather than a crash.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.sliding_image_item, container, false);
        try {
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            // "bannerPic" is only a file name, appended to the server's banner path.
            String imageUrl = StudyApplication.setting(R.string.server_url) + "adminImage/banner/" + jsonObject.getString("bannerPic");
            // Both values are captured final for the click listener; isPurchased is compared to
            // the string "1" and is not parsed as a number.
            final String courseId = jsonObject.getString("courseId");
            final String isPurchased = jsonObject.getString("isPurchased");

            ImageView slidingImageView = imageLayout.findViewById(R.id.slidingImageView);
            Picasso.get().load(imageUrl).placeholder(R.drawable.ic_list_placeholder).into(slidingImageView);

            // Index 0 puts the page first among the container's children; ViewPager positions
            // pages itself and finds them by this view through isViewFromObject.
            container.addView(imageLayout, 0);

            imageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPurchased.equals("1")) {
                        Intent playListActivity = new Intent(context, PlayListActivity.class);
                        playListActivity.putExtra("courseId", courseId);
                        playListActivity.putExtra("activityName", "allCourse");
                        context.startActivity(playListActivity);
                    } else {
                        showCourseDetail(courseId);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the page view itself as the key object.
        return view.equals(object);
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    /**
     * Returning null here, with restoreState empty, means no pager-specific state survives
     * recreation.
     */
    @Nullable
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * Asynchronous: the dialog appears only after the courseInfo response arrives and only if the
     * response holds at least one course.
     */
    private void showCourseDetail(final String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray jsonArray = response.getJSONArray("courses");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);

                        final ImageView courseImageView = dialog.findViewById(R.id.imageView);
                        final TextView courseNameTextView = dialog.findViewById(R.id.courseName);
                        final TextView courseAmountTextView = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Clears any rows already in the freshly inflated layout, so the table
                        // ends up with one row per plan.
                        tableLayout.removeAllViews();

                        JSONObject course = (JSONObject) jsonArray.get(0);
                        final String courseName = course.getString("courseName");
                        final String courseImage = course.getString("courseImg");
                        // Writes the adapter-level field, not a local, because the plan rows and
                        // the buy button read and update it later; when any plan exists, the loop
                        // below overwrites it.
                        coursePrice = course.getString("coursePrice");
                        courseNameTextView.setText(courseName);
                        String imageUrl = StudyApplication.setting(R.string.server_url) + "adminImage/course/" + courseImage;
                        Picasso.get().load(imageUrl).placeholder(R.drawable.ic_list_placeholder).into(courseImageView);

                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // Throws JSONException when "plans" is missing, which jumps to the catch
                        // before the dialog is shown.
                        JSONArray plans = response.getJSONArray("plans");
                        Gson gson = new Gson();
                        // Gson maps each plan object onto PlanDetail by field name; a JSON null
                        // would give a null array, and the check below handles that.
                        PlanDetail[] planDetails = gson.fromJson(plans.toString(), PlanDetail[].class);

                        if (planDetails != null && planDetails.length > 0) {
                            for (int i = 0; i < planDetails.length; i++) {
                                final PlanDetail planDetail = planDetails[i];

                                // Inflated with no parent so it can be added to the table later;
                                // the click handler casts every table child to RelativeLayout, so
                                // this layout's root has to be one.
                                View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, null, false);

                                final TextView selectedAmountTextView = view.findViewById(R.id.selectedAmountText);
                                final TextView selectedMonthTextView = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);

                                selectedAmountTextView.setText(planDetail.getAmount() + "/");
                                selectedMonthTextView.setText(planDetail.getPackageDisplayName());
                                // Preselects the last plan: with three plans, i reaching 2 takes
                                // the price, arrow and package id from planDetails[2], replacing
                                // the course's own price.
                                if (i == planDetails.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Resets every row's arrow first, so exactly one arrow
                                        // shows as selected after the tap.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            RelativeLayout relativeLayout = (RelativeLayout) tableLayout.getChildAt(i);
                                            ImageView imageView = relativeLayout.findViewById(R.id.selectedPlanImageView);
                                            imageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);

                                        // Updates the shared fields the buy button reads, so the
                                        // plan paid for is the last one tapped.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();

                                        courseAmountTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmountTextView);
                                    }
                                });
                                tableLayout.addView(view);
                            }
                        }

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Payment is passed on only when the pager was built with a
                                // DashboardActivity context; otherwise the tap just closes the
                                // dialog.
                                if (context instanceof DashboardActivity) {
                                    ((DashboardActivity) context).callPayment(courseId, courseName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        dialog.show();

                        // Posting with a 10 ms delay runs the resize after dialog.show has had a
                        // chance to measure the layout; a measured width of 0 would give a height
                        // of 0 as well.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Give the image container a 16:9 height once its width is measured
                                RelativeLayout relativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                int width = relativeLayout.getMeasuredWidth();
                                // 0.5625 is 9 divided by 16, so a measured width of 640 px gives a
                                // height of 360 px.
                                int height = (int) (width * 0.5625);
                                ViewGroup.LayoutParams layoutParams = relativeLayout.getLayoutParams();
                                layoutParams.height = height;
                                relativeLayout.setLayoutParams(layoutParams);
                            }
                        }, 10);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared by whichever buy dialog was built last: set when its plans load and on each plan tap,
     * then read by its buy button; opening a second dialog overwrites the values the first would
     * use.
     */
    String coursePrice, coursePackageId;
}
