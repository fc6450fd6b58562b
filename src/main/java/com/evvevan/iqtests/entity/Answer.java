/*
 * Mutable holder for one answer row: the task text; the question, either text after a "!" prefix
 * or a drawable id written in decimal; the variants drawable id, where 0 means none; and the
 * answer with its explanation.
 */
package com.evvevan.iqtests.entity;

public class Answer {
    private String task;
    private String question;
    private int variantsResId;
    private String answerAndExplanation;

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public int getVariantsResId() {
        return variantsResId;
    }

    public void setVariantsResId(int variantsResId) {
        this.variantsResId = variantsResId;
    }

    public String getAnswerAndExplanation() {
        return answerAndExplanation;
    }

    public void setAnswerAndExplanation(String answerAndExplanation) {
        this.answerAndExplanation = answerAndExplanation;
    }

    /**
     * Stores the values as passed; the adapter later calls endsWith and startsWith on task and
     * question, so those two must not be null.
     */
    public Answer(String task, String question, int variantsResId, String answerAndExplanation) {
        this.task = task;
        this.question = question;
        this.variantsResId = variantsResId;
        this.answerAndExplanation = answerAndExplanation;
    }
}
