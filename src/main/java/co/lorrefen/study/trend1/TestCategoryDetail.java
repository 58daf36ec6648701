package co.lorrefen.study.trend1;

import java.io.Serializable;

/**
 * One category of a finished test: how many of its questions there were and how many were right.
 */
public class TestCategoryDetail implements Serializable {

    private final String category;
    private final int questionsNo;
    private final int correct;

    public TestCategoryDetail(String category, int questionsNo, int correct) {
        this.category = category;
        this.questionsNo = questionsNo;
        this.correct = correct;
    }

    public String getCategory() {
        return category;
    }

    public int getQuestionsNo() {
        return questionsNo;
    }

    public int getCorrect() {
        return correct;
    }
}
