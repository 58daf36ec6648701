/*
 * Shows the result of a finished test from values passed in the intent: rank, marks and accuracy
 * as text, three ring charts that animate one after another, a per-subject table and a top-rank
 * table fetched from the server. The top-rank request is the only network call; everything else
 * comes from extras. The solutions button and the back key both finish with RESULT_OK, and the
 * boolean extra "isViewSolutionsFromTestResult" tells the caller which one was used: true for the
 * button, false for back.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.yt.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;
import co.lorrefen.study.trend1.util.Util;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestResultActivity extends NoMenuActivity {

    TextView rankTextView, marksTextView, accuracyTextView, attemptTextView, correctTextView, viewSolutionsButton;
    LinearLayout subjectWiseLinearLayout, topRankLinearLayout;
    CircularProgressBar circularProgressBar1, circularProgressBar2, circularProgressBar3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_test_result);

        setTitle("Test Result");

        initViews();
    }

    private void initViews() {
        rankTextView = findViewById(R.id.rankTextView);
        marksTextView = findViewById(R.id.marksTextView);
        accuracyTextView = findViewById(R.id.accuracyTextView);
        attemptTextView = findViewById(R.id.attemptTextView);
        correctTextView = findViewById(R.id.correctTextView);
        viewSolutionsButton = findViewById(R.id.viewSolutionsButton);
        subjectWiseLinearLayout = findViewById(R.id.subjectWiseLinearLayout);
        topRankLinearLayout = findViewById(R.id.topRankLinearLayout);
        circularProgressBar1 = findViewById(R.id.circularProgressBar1);
        circularProgressBar2 = findViewById(R.id.circularProgressBar2);
        circularProgressBar3 = findViewById(R.id.circularProgressBar3);

        // Rank and participant count arrive as strings and the rest as numbers; the two strings
        // are parsed to floats later for the rank ring, so both must hold numbers.
        final int marks = getIntent().getExtras().getInt("marks");
        final int totalQuestions = getIntent().getExtras().getInt("totalQuestions");
        final String totalParticipants = getIntent().getExtras().getString("totalParticipants");
        final String rank = getIntent().getExtras().getString("rank");
        final double accuracy = getIntent().getExtras().getDouble("accuracy");
        final int attempt = getIntent().getExtras().getInt("attempt");

        // Shown as rank over participants, for example "3/50".
        rankTextView.setText(rank + "/" + totalParticipants);
        marksTextView.setText(marks + "/" + totalQuestions);
        // accuracy is already a percentage, so only "%" is appended; the third ring uses the same
        // 0 to 100 scale.
        accuracyTextView.setText(Util.getDisplayValue(accuracy) + "%");
        attemptTextView.setText("Attempt : " + attempt);
        correctTextView.setText("Correct : " + marks);

        viewSolutionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller reads this flag from the result to learn that the user asked for
                // solutions.
                intent.putExtra("isViewSolutionsFromTestResult", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The three rings start at 1000, 2500 and 4000 ms and each animates for 1000 ms, so they
        // play in turn with a 500 ms pause between them.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // Scaling both values by 100 leaves the ratio unchanged: rank 3 of 50 becomes
                // progress 300 of max 5000. Float.parseFloat throws NumberFormatException if
                // either string is not a number.
                float rankFloat = Float.parseFloat(rank) * 100;
                float rankMaxFloat = Float.parseFloat(totalParticipants) * 100;
                Long duration = 1000L;
                if(rankFloat != 0) {
                    circularProgressBar1.setProgressMax(rankMaxFloat);
                    circularProgressBar1.setProgressWithAnimation(rankFloat, duration);
                } else {
                    // With a zero value the ring is first filled to its max, so the animation to
                    // zero has a full ring to run down from.
                    circularProgressBar1.setProgressMax(rankMaxFloat);
                    circularProgressBar1.setProgress(rankMaxFloat);
                    circularProgressBar1.setProgressWithAnimation(rankFloat, duration);
                }
            }
        }, 1000);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // For example, 7 marks of 10 questions gives progress 700 of max 1000.
                float marksFloat = marks * 100;
                float marksMaxFloat = totalQuestions * 100;
                Long duration = 1000L;
                if(marksFloat != 0) {
                    circularProgressBar2.setProgressMax(marksMaxFloat);
                    circularProgressBar2.setProgressWithAnimation(marksFloat, duration);
                } else {
                    circularProgressBar2.setProgressMax(marksMaxFloat);
                    circularProgressBar2.setProgress(marksMaxFloat);
                    circularProgressBar2.setProgressWithAnimation(marksFloat, duration);
                }
            }
        }, 2500);

        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The max is fixed at 10000, which is 100 percent times 100; accuracy 72.5 gives
                // 7250, a ring 72.5 percent full.
                float accuracyFloat = (float) (accuracy * 100);
                Long duration = 1000L;
                if(accuracyFloat != 0) {
                    circularProgressBar3.setProgressMax(10000);
                    circularProgressBar3.setProgressWithAnimation(accuracyFloat, duration);
                } else {
                    circularProgressBar3.setProgressMax(10000);
                    circularProgressBar3.setProgress(10000);
                    circularProgressBar3.setProgressWithAnimation(accuracyFloat, duration);
                }
            }
        }, 4000);

        generateSubjectWiseTable();
        generateTopRankTable();
    }

    /**
     * Adds one inflated row per TestCategoryDetail from the serializable "categoryList" extra; a
     * null or empty list adds nothing.
     */
    private void generateSubjectWiseTable() {
        List<TestCategoryDetail> list = (List<TestCategoryDetail>) getIntent().getExtras().getSerializable("categoryList");
        if (list != null && list.size() > 0) {
            for (TestCategoryDetail item : list) {
                View view = getLayoutInflater().inflate(R.layout.test_result_subject_wise_item, null, false);
                TextView subjectNameTextView = view.findViewById(R.id.subjectNameTextView);
                TextView questionsTextView = view.findViewById(R.id.questionsTextView);
                TextView correctTextView = view.findViewById(R.id.correctTextView);
                TextView percentageTextView = view.findViewById(R.id.percentageTextView);

                subjectNameTextView.setText(item.getCategory());
                questionsTextView.setText(item.getQuestionsNo() + "");
                correctTextView.setText(item.getCorrect() + "");
                // Percentage is correct times 100 divided by the question count, so 8 correct of
                // 10 shows "80%".
                percentageTextView.setText((((item.getCorrect() * 100) / item.getQuestionsNo())) + "%");

                subjectWiseLinearLayout.addView(view);
            }
        }
    }

    /**
     * Asks the server for the top ranks of the "testId" test and adds one row per entry of
     * "testTopRank"; no error callback is overridden here.
     */
    private void generateTopRankTable() {
        String testId = getIntent().getExtras().getString("testId");
        new RunApi(TestResultActivity.this).post(new UserFunction().getTestTopRank(testId), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray list = response.getJSONArray("testTopRank");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = (JSONObject) list.get(i);
                        String name = item.getString("name");
                        String percentage = item.getString("percentage");
                        View view = getLayoutInflater().inflate(R.layout.test_top_rank_holder_item, null, false);
                        TextView rankTextView = view.findViewById(R.id.rankTextView);
                        TextView nameTextView = view.findViewById(R.id.nameTextView);
                        TextView percentageTextView = view.findViewById(R.id.percentageTextView);

                        // The shown rank is the position in the returned array plus one, so the
                        // server's order sets the ranks.
                        rankTextView.setText((i + 1) + "");
                        nameTextView.setText(name);
                        // When ObjectUtil.notNull rejects the percentage string the row shows
                        // "0%"; otherwise the string is parsed as a double and formatted through
                        // Util.getDisplayValue.
                        percentageTextView.setText((ObjectUtil.notNull(percentage) ? Util.getDisplayValue(Double.parseDouble(percentage)) : "0") + "%");

                        topRankLinearLayout.addView(view);
                    }
                } catch (JSONException e) {
                    // A JSONException ends the loop at the bad entry; rows added before it stay on
                    // screen.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Back also finishes with RESULT_OK instead of a cancelled result, so the caller always gets
     * the flag, set to false here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("isViewSolutionsFromTestResult", false);
        setResult(RESULT_OK, intent);
        finish();
    }

}
