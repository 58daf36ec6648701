/*
 * Shows a searchable list of courses, held as JSON objects, in a RecyclerView and lets the user
 * open or buy each one. onBindViewHolder reads each row's fields and uses access and isPurchased
 * to decide whether tapping the row opens TestDetailListActivity or a buy button is shown. The buy
 * button calls showCourseDetail, which posts a course-info request and builds a purchase dialog
 * from the reply. The plan picked in that dialog is held in coursePrice and coursePackageId until
 * its buy button hands them to BasePaymentActivity.callPayment. getFilter replaces the displayed
 * array with a copy of the full array filtered by name.
 */
package co.lorrefen.study.trend1.sqlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.PlanDetail;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetailListActivity;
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

public class TestSeriesListAdapter extends RecyclerView.Adapter<TestSeriesListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * jsonArray is what the list shows and may be a filtered subset; jsonArrayOriginal stays the
     * full list, so each new query filters from every course rather than from the previous result.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    /**
     * Plan chosen in the most recent purchase dialog; every dialog writes these adapter-wide
     * fields and its buy button reads them, so they hold only the latest dialog's choice.
     */
    String coursePrice, coursePackageId;
    private String fetchType;

    /**
     * Both arrays start as the same instance; the filter never modifies it and only reassigns
     * jsonArray.
     */
    public TestSeriesListAdapter(Context context, JSONArray jsonArray, String fetchType) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.fetchType = fetchType;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test_series_list, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        try {
            // Reads from jsonArray, so positions refer to the filtered list, not the original.
            JSONObject obj = (JSONObject) jsonArray.get(position);

            // getString throws JSONException when any of these keys is missing; the catch below
            // then leaves the recycled holder showing whatever its previous row set.
            final String courseName = obj.getString("courseName"), courseImg = obj.getString("courseImg"),
                    courseId = obj.getString("courseId"), isPurchased = obj.getString("isPurchased"),
                    access = obj.getString("access");

            holder.courseNameTextView.setText(courseName);

            // With an empty image name, the row shows the placeholder.
            if (courseImg != null && !"".equals(courseImg)) {
                // Example: an image name of x.jpg loads the server_url setting followed by
                // adminImage/course/x.jpg.
                String imgUrl = StudyApplication.setting(R.string.server_url) + "adminImage/course/" + courseImg;
                Picasso.get()
                        .load(imgUrl)
                        .into(holder.courseImageView);
            } else {
                // Cancelling stops an earlier load for this recycled view from finishing later and
                // replacing the placeholder.
                Picasso.get().cancelRequest(holder.courseImageView);
                holder.courseImageView.setImageResource(R.drawable.ic_list_placeholder);
            }

            // A free course (access "0") or a bought one (isPurchased "1") opens directly; any
            // other pair, such as access "1" with isPurchased "0", shows the buy button instead.
            if (access.equals("0") || isPurchased.equals("1")) {
                holder.buyNowButton.setVisibility(View.GONE);
                holder.arrowImageView.setVisibility(View.VISIBLE);

                holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The course id and name travel to the detail screen as extras.
                        Intent i = new Intent(context, TestDetailListActivity.class);
                        i.putExtra("courseId", courseId);
                        i.putExtra("label", courseName);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.buyNowButton.setVisibility(View.VISIBLE);
                // A recycled row may still carry an open row's listener.
                holder.relativeLayout.setOnClickListener(null);

                holder.arrowImageView.setVisibility(View.GONE);
            }

            // Set on every row, even when the button is hidden, so a recycled holder always
            // carries the id of the course it now shows.
            holder.buyNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCourseDetail(courseId);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the displayed array, so a filter changes the item count.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is a case-insensitive substring test on courseName: the query "bio"
                // keeps "Biology Test" and "Microbiology" and drops "Physics".
                String charString = charSequence.toString();
                JSONArray matches;
                // An empty query restores the full list instead of running the loop.
                if (charString.isEmpty()) {
                    matches = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        // The try sits inside the loop so an object without courseName is skipped
                        // while the remaining ones are still checked.
                        try {
                            JSONObject obj = jsonArrayOriginal.getJSONObject(i);
                            if (obj.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    matches = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = matches;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast holds because performFiltering always stores a JSONArray;
                // notifyDataSetChanged then rebinds every row against the new array.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Detail Popup
     */
    private void showCourseDetail(final String courseId) {
        // Fetches course info for courseId and, on success, builds and shows the purchase dialog;
        // when the reply's courses array is empty, no dialog appears.
        RunApi runApi = new RunApi(context);
        UserFunction userFunction = new UserFunction();
        JSONObject request = userFunction.courseInfo(courseId);

        runApi.post(request, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getJSONArray throws when "courses" or, further down, "plans" is absent; the
                    // catch logs it and the dialog is never shown.
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_buy_course);
                        ImageView imageView = dialog.findViewById(R.id.imageView);
                        TextView courseName = dialog.findViewById(R.id.courseName), courseAmount = dialog.findViewById(R.id.courseAmount);
                        Button buyButton = dialog.findViewById(R.id.buyButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);
                        // Clears the table before the plan rows are added.
                        tableLayout.removeAllViews();

                        // Only the first course in the reply is shown.
                        JSONObject course = (JSONObject) jsonArray.get(0);
                        final String testName = course.getString("courseName"),
                                imgName = course.getString("courseImg");
                        // The course price is what the dialog shows and sends when the reply has
                        // no plans; coursePackageId then keeps the value an earlier dialog set, or
                        // null.
                        coursePrice = course.getString("coursePrice");

                        courseName.setText(testName);
                        String imgUrl = StudyApplication.setting(R.string.server_url) + "adminImage/course/" + imgName;
                        Picasso.get()
                                .load(imgUrl)
                                .placeholder(R.drawable.ic_list_placeholder)
                                .into(imageView);
                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                        Gson gson = new Gson();
                        JSONArray plansArray = jsonObject.getJSONArray("plans");
                        // Gson maps each plan object onto PlanDetail by field name.
                        PlanDetail[] planDetails = gson.fromJson(plansArray.toString(), PlanDetail[].class);
                        if (planDetails != null && planDetails.length > 0) {
                            for (int i = 0; i < planDetails.length; i++) {
                                final PlanDetail planDetail = planDetails[i];
                                LayoutInflater inflater = LayoutInflater.from(context);
                                // Inflated with no parent; the click handler below casts each
                                // table child to RelativeLayout, so plan_list_item needs a
                                // RelativeLayout root.
                                final View viewItem = inflater.inflate(R.layout.plan_list_item, null, false);
                                TextView selectedAmountText = viewItem.findViewById(R.id.selectedAmountText);
                                TextView selectedMonthText = viewItem.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = viewItem.findViewById(R.id.selectedPlanImageView);

                                selectedAmountText.setText(planDetail.getAmount() + "/");
                                selectedMonthText.setText(planDetail.getPackageDisplayName());

                                // The last plan is preselected: with plans [A 500, B 900], the
                                // dialog opens with B marked, 900 shown and B's package id stored.
                                if (i == planDetails.length - 1) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);

                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                }

                                viewItem.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Every row's icon is reset before the tapped one is
                                        // marked, so exactly one plan shows as selected.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            RelativeLayout child = (RelativeLayout) tableLayout.getChildAt(i);
                                            ImageView selectedPlanImageView = child.findViewById(R.id.selectedPlanImageView);
                                            selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                        // Tapping a plan overwrites the shared price and package
                                        // id that the buy button sends.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        AnimationUtil.animate(context, courseAmount);
                                    }
                                });

                                tableLayout.addView(viewItem);
                            }
                        }

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // callPayment runs only when the adapter's context is a
                                // BasePaymentActivity; otherwise the buy button just closes the
                                // dialog.
                                if (context instanceof BasePaymentActivity) {
                                    ((BasePaymentActivity) context).callPayment(courseId, testName, coursePrice, coursePackageId);
                                }
                            }
                        });

                        dialog.show();

                        // Delayed 10 ms past show() so the layout pass has measured the container;
                        // before layout its measured width reads 0.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // size the image container to a 16:9 ratio of its measured width
                                final RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                // Example: a measured width of 1080 px gives (int)(1080 × 0.5625)
                                // = 607 px.
                                int height = (int) (imageContainerRelativeLayout.getMeasuredWidth() * 0.5625);
                                ViewGroup.LayoutParams layoutParams = imageContainerRelativeLayout.getLayoutParams();
                                layoutParams.height = height;
                                imageContainerRelativeLayout.setLayoutParams(layoutParams);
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
     * Looks up the row's views once per inflated row so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView courseImageView, arrowImageView;
        public TextView courseNameTextView;
        public RelativeLayout relativeLayout;
        public Button buyNowButton;

        public ViewHolder(View itemView) {
            super(itemView);
            courseImageView = itemView.findViewById(R.id.courseImageView);
            courseNameTextView = itemView.findViewById(R.id.courseNameTextView);
            relativeLayout = itemView.findViewById(R.id.relativeLayout);
            buyNowButton = itemView.findViewById(R.id.buyNowButton);
            arrowImageView = itemView.findViewById(R.id.arrowImageView);
        }
    }
}
