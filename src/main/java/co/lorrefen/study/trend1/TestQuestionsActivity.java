/*
 * Loads a test's questions from the server and lets the user step through them, picking one option
 * per question. It then scores the answers locally and posts the totals. The picks live in
 * answers, indexed like questions, and index marks the question shown. One click listener serves
 * the option buttons and the three navigation buttons. submit opens TestResultActivity with
 * request code 1, and its answer either switches this screen into solutions mode, where
 * showQuestion disables the options and prints the right and chosen answers, or closes it.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import co.lorrefen.study.trend1.players.exo.model.RunApi;
import co.lorrefen.study.trend1.players.exo.utils.AppManager;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.model.ApiCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a test (extra testId) one question at a time, scores it and opens TestResultActivity; from
 * there View solutions shows the questions read-only with the right option, and back closes it.
 */
public class TestQuestionsActivity extends NoMenuActivity {

    TextView questionTextView, solutionTextView;
    RadioGroup optionsRadioGroup;
    Button previousButton, nextButton, submitButton;
    /**
     * Empty until the reply arrives, so navigation before then finds no question and does nothing.
     */
    JSONArray questions = new JSONArray();
    /** The picked option of each question, -1 when unanswered. */
    int[] answers = new int[0];
    /**
     * Position of the question on screen. Only showQuestion changes it, and only to a position
     * that exists.
     */
    int index;
    /**
     * Set once, on the way back from the result screen, and never cleared.
     */
    boolean showSolutions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_test_questions);

        setTitle(getIntent().getStringExtra("testName"));

        questionTextView = findViewById(R.id.questionTextView);
        solutionTextView = findViewById(R.id.solutionTextView);
        optionsRadioGroup = findViewById(R.id.optionsRadioGroup);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        submitButton = findViewById(R.id.submitButton);

        View.OnClickListener buttons = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap records a pick: the group's own listener also fires while a question is shown.
                if (v.getParent() == optionsRadioGroup) {
                    // indexOfChild gives the option's position in the group, which is the number
                    // submit compares with the question's answer field.
                    answers[index] = optionsRadioGroup.indexOfChild(v);
                } else if (v == submitButton) {
                    submit();
                } else {
                    showQuestion(v == nextButton ? index + 1 : index - 1);
                }
            }
        };
        for (int o = 0; o < optionsRadioGroup.getChildCount(); o++) {
            optionsRadioGroup.getChildAt(o).setOnClickListener(buttons);
        }
        previousButton.setOnClickListener(buttons);
        nextButton.setOnClickListener(buttons);
        submitButton.setOnClickListener(buttons);

        new RunApi(this).post(new UserFunction().testQuestions(new AppManager(this).getUserId(), getIntent().getStringExtra("testId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    questions = response.getJSONArray("questions");
                    // Sized once the reply's question count is known, replacing the empty array
                    // set at creation.
                    answers = new int[questions.length()];
                    Arrays.fill(answers, -1);
                    showQuestion(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showQuestion(int i) {
        JSONObject question = questions.optJSONObject(i);
        // Previous on the first question and Next on the last do nothing.
        if (question == null) {
            return;
        }
        index = i;
        questionTextView.setText("Q" + (i + 1) + "/" + questions.length() + ". " + question.optString("question"));
        JSONArray options = question.optJSONArray("options");
        // Clears the previous question's tick before the stored pick, if any, is restored below.
        optionsRadioGroup.clearCheck();
        for (int o = 0; o < optionsRadioGroup.getChildCount(); o++) {
            View option = optionsRadioGroup.getChildAt(o);
            ((TextView) option).setText(options.optString(o));
            // In solutions mode the options can no longer be tapped, so the answers stay as
            // submitted.
            option.setEnabled(!showSolutions);
            if (answers[i] == o) {
                optionsRadioGroup.check(option.getId());
            }
        }
        if (showSolutions) {
            // The right option is the one at index answer; for example, answer 2 shows the third
            // option's text.
            solutionTextView.setText("Right answer: " + options.optString(question.optInt("answer"))
                    + "\nYour answer: " + (answers[i] == -1 ? "Not answered" : options.optString(answers[i])));
        }
    }

    private void submit() {
        // marks counts right answers and attempt counts answered ones. An unanswered question
        // counts toward neither, but still counts toward its category's question total.
        int marks = 0, attempt = 0;
        // category -> {questions, correct}, in the order the categories first appear
        Map<String, int[]> categories = new LinkedHashMap<>();
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.optJSONObject(i);
            String category = question.optString("category");
            // Example: categories A, B, A with picks right, none and wrong give A {2, 1} and B {1,
            // 0}, with attempt 2 and marks 1.
            categories.putIfAbsent(category, new int[2]);
            int[] counts = categories.get(category);
            counts[0]++;
            if (answers[i] != -1) {
                attempt++;
                if (answers[i] == question.optInt("answer")) {
                    marks++;
                    counts[1]++;
                }
            }
        }
        final ArrayList<TestCategoryDetail> categoryList = new ArrayList<>();
        for (Map.Entry<String, int[]> entry : categories.entrySet()) {
            categoryList.add(new TestCategoryDetail(entry.getKey(), entry.getValue()[0], entry.getValue()[1]));
        }
        final int finalMarks = marks, finalAttempt = attempt, totalQuestions = questions.length();
        final String testId = getIntent().getStringExtra("testId");
        new RunApi(this).post(new UserFunction().submitTest(new AppManager(this).getUserId(), testId, marks, totalQuestions, attempt), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Accuracy is the percentage of attempted questions answered right; for example, 6
                // right of 8 attempted gives 75.0, and it is 0 when nothing was attempted, which
                // avoids dividing by zero. The result screen opens only after the server accepts
                // the submission, and its rank and participant count come from that reply.
                startActivityForResult(new Intent(context, TestResultActivity.class).putExtra("marks", finalMarks)
                        .putExtra("totalQuestions", totalQuestions)
                        .putExtra("totalParticipants", response.optString("totalParticipants"))
                        .putExtra("rank", response.optString("rank"))
                        .putExtra("accuracy", finalAttempt == 0 ? 0 : finalMarks * 100.0 / finalAttempt)
                        .putExtra("attempt", finalAttempt).putExtra("categoryList", categoryList)
                        .putExtra("testId", testId), 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // Only an explicit flag from the result screen opens solutions; anything else,
            // including null data, ends the test.
            if (data != null && data.getBooleanExtra("isViewSolutionsFromTestResult", false)) {
                showSolutions = true;
                // Hiding Submit keeps the reviewed test from being scored and posted again.
                submitButton.setVisibility(View.GONE);
                solutionTextView.setVisibility(View.VISIBLE);
                showQuestion(0);
            } else {
                finish();
            }
        }
    }
}
