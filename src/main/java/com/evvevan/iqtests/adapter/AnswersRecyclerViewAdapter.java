/*
 * Builds the answer list for one test and shows each answer as a card. The constructor reads four
 * parallel arrays from NewQAResource for the given test number and zips them by index into Answer
 * objects. RecyclerView then inflates a row per visible item and onBindViewHolder fills it from
 * the Answer at that position. Each row shows a task, a question as either text or an image, an
 * optional variants image, and the answer text. The list is built only in the constructor and only
 * read afterwards.
 */
package com.evvevan.iqtests.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.entity.Answer;
import com.evvevan.iqtests.tools.NewQAResource;

import java.util.ArrayList;

public class AnswersRecyclerViewAdapter extends RecyclerView.Adapter<AnswersRecyclerViewAdapter.AnswerViewHolder> {
    private Context mContext;
    /**
     * One entry per task of the chosen test, in the order NewQAResource returns the tasks.
     */
    private ArrayList<Answer> mAnswers;

    public AnswersRecyclerViewAdapter(Context context, int testNumber) {
        mContext = context;
        mAnswers = initializeAnswersArrayList(testNumber, mContext);
    }
    /**
     * The tasks array sets the count, so each of the other three arrays must be at least as long
     * or the loop throws ArrayIndexOutOfBoundsException; for example, 3 tasks give 3 answers taken
     * from index 0 to 2 of every array.
     */
    private ArrayList<Answer> initializeAnswersArrayList(int testNumber, Context context) {
        ArrayList<Answer> answers = new ArrayList<>();
        NewQAResource qa = NewQAResource.getInstance(context);
        String[] tasksArr = qa.getTasksForTest(testNumber);
        String[] questionsArr = qa.getQuestionsForTest(testNumber);
        int[] variantsResIdArr =  qa.getVariantsForTest(testNumber);
        String[] answersAndExplanation = qa.getAnswersAndExplanation(testNumber);
        for(int i = 0; i < tasksArr.length; i++) {
            answers.add(new Answer(tasksArr[i], questionsArr[i], variantsResIdArr[i], answersAndExplanation[i]));
        }
        return answers;
    }

    /**
     * Looks up the row's five views once per inflated row, so binding a recycled row does not
     * repeat findViewById.
     */
    public static class AnswerViewHolder extends RecyclerView.ViewHolder {
        TextView textTask;
        TextView textQuestion;
        ImageView imageQuestion;
        ImageView variantsImageView;
        TextView answerTextView;

        AnswerViewHolder(View itemView) {
            super(itemView);
            textTask = (TextView) itemView.findViewById(R.id.taskTextView);
            textQuestion = (TextView) itemView.findViewById(R.id.textQuestion);
            imageQuestion = (ImageView) itemView.findViewById(R.id.imageQuestion);
            variantsImageView = (ImageView) itemView.findViewById(R.id.variantsImageView);
            answerTextView = (TextView) itemView.findViewById(R.id.answerTextView);
        }
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_answers, viewGroup, false);
        AnswerViewHolder pvh = new AnswerViewHolder(v);
        return pvh;
    }

    @Override
    public int getItemCount() {
        return mAnswers != null ? mAnswers.size() : 0;
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder answerViewHolder, int i) {

        Answer answerItem = mAnswers.get(i);
        if (answerItem != null) {
            String taskText = answerItem.getTask();
            // a trailing "+" is a marker and is not shown
            if (taskText.endsWith("+")){
                // For example, "Task 4+" is shown as "Task 4".
                taskText =  taskText.substring(0, taskText.length() - 1);
            }
            answerViewHolder.textTask.setText(taskText);
            String question = answerItem.getQuestion();
            // "!" prefix means a text question, otherwise the value is a drawable resource id
            if (question.startsWith("!")) {

                // For example, "!Which number is next?" shows "Which number is next?".
                answerViewHolder.textQuestion.setText(question.substring(1));
                answerViewHolder.textQuestion.setVisibility(View.VISIBLE);
                answerViewHolder.imageQuestion.setVisibility(View.GONE);
            }else {
                // Any question without the prefix must parse as an integer, otherwise
                // Integer.valueOf throws NumberFormatException.
                answerViewHolder.imageQuestion.setImageResource(Integer.valueOf(question));
                answerViewHolder.imageQuestion.setVisibility(View.VISIBLE);
                answerViewHolder.textQuestion.setVisibility(View.GONE);
            }
            int variantsResId = answerItem.getVariantsResId();
            // 0 means the answer has no variants image. Both branches set visibility because
            // holders are recycled, so a hidden or shown state would otherwise carry over from an
            // earlier row.
            if (variantsResId != 0) {
                answerViewHolder.variantsImageView.setImageResource(variantsResId);
                answerViewHolder.variantsImageView.setVisibility(View.VISIBLE);
            } else {
                answerViewHolder.variantsImageView.setVisibility(View.GONE);
            }
            answerViewHolder.answerTextView.setText(answerItem.getAnswerAndExplanation());
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }
}
