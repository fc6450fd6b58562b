/*
 * Shows the average IQ of all results stored through DBHandler. It also offers a dialog that
 * explains the IQ distribution, and a button that opens the main activity's drawer so the user can
 * pick a test. onCreateView reads the results, computes the average and then chooses what to show.
 * With an average above 0, the first creation animates a counting number and the chart; a
 * re-creation from saved state sets the final values directly. With no stored results, the
 * progress block is hidden and a prompt to pass any test is shown instead.
 */
package com.evvevan.iqtests.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.activity.MainActivity;
import com.evvevan.iqtests.entity.IQResult;
import com.evvevan.iqtests.tools.DBHandler;
import com.evvevan.iqtests.view.IQChartView;

import java.util.ArrayList;

public class AverageIQResultFragment extends Fragment{
    /**
     * Reset to 0 on each onCreateView, so a value from an earlier view is never reused.
     */
    private int mCommonIQ = 0;

    private DBHandler mDBHandler;
    private ArrayList<IQResult> mIQResults;

    private TextView mCommonIqTextView;
    private TextView mAverageIqResultTextView;
    private TextView mWhatDoesItMeanTextView;

    private IQChartView mIQChartView;

    private LinearLayout mStartProgressLinearLayout;
    private LinearLayout mChoiceLinearLayout;

    private FrameLayout mPassAnyTestFrameLayout;

    private Button mChoiceTestButton;

    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The application context is used for the database helper, so it does not hold a reference
        // to the activity.
        mContext =getActivity().getApplicationContext();
        View v = inflater.inflate(R.layout.fragment_average_result, container, false);

        mDBHandler = new DBHandler(mContext);
        mIQResults = mDBHandler.getAllIQResults();
        int sumIQ = 0;
        mCommonIQ = 0;
        if (mIQResults != null) {
            int numberOfTests = mIQResults.size();
            for (int i = 0; i < mIQResults.size(); i++) {
                sumIQ += mIQResults.get(i).getIq();
            }
            // Integer division drops the fraction; for example, 100 and 105 give 205 / 2 = 102.
            mCommonIQ = sumIQ / numberOfTests;
        }


        mStartProgressLinearLayout = (LinearLayout) v.findViewById(R.id.startProgressLinearLayout);
        mCommonIqTextView = (TextView) mStartProgressLinearLayout.findViewById(R.id.commonIqTextView);

        mAverageIqResultTextView = (TextView) mStartProgressLinearLayout.findViewById(R.id.averageIqResultTextView);
        mIQChartView = (IQChartView) mStartProgressLinearLayout.findViewById(R.id.iqChartView);

        mWhatDoesItMeanTextView = (TextView)mStartProgressLinearLayout.findViewById(R.id.whatDoesItMeanTextView);
        mWhatDoesItMeanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistributionDialog();
            }
        });
        mPassAnyTestFrameLayout = (FrameLayout) v.findViewById(R.id.passAnyTestFrameLayout);

        // 0 means no results could be read, so the else branch shows the pass-any-test prompt.
        if (mCommonIQ > 0) {
            mCommonIqTextView.setText(R.string.average_result);
            // savedInstanceState is null only on the first creation, so rotating the screen skips
            // the 4-second animation and shows the final number at once.
            if (savedInstanceState == null) {
                startCountAnimation();
                mIQChartView.startAnimation(mCommonIQ);
            } else {

                mIQChartView.setIQ(mCommonIQ);
                String str = mCommonIQ + "";
                mAverageIqResultTextView.setText(str);
            }
        } else {
            mStartProgressLinearLayout.setVisibility(View.GONE);
            mPassAnyTestFrameLayout.setVisibility(View.VISIBLE);
        }
        mChoiceLinearLayout = (LinearLayout) v.findViewById(R.id.choiceLinearLayout);
        mChoiceTestButton = (Button)mChoiceLinearLayout.findViewById(R.id.choiceTestButton);
        // The click handler casts the host to MainActivity, so this fragment must be hosted by
        // that activity.
        mChoiceTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openDrawer();
            }
        });

        return v;


    }

    /**
     * Counts the displayed number from 50 up to mCommonIQ over 4000 ms, slowing near the end; each
     * frame writes the animated value as text.
     */
    private void startCountAnimation() {
        ValueAnimator numberAnimator = new ValueAnimator();
        numberAnimator.setObjectValues(50, mCommonIQ);
        numberAnimator.setDuration(4000);
        numberAnimator.setInterpolator(new DecelerateInterpolator());
        numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                String str = animation.getAnimatedValue() + "";
                mAverageIqResultTextView.setText(str);
            }
        });
        numberAnimator.start();
    }
    /**
     * The dialog shows the dialog_iq_distribution layout with padding given in dp and converted to
     * pixels by density; for example, with density 2.0, 14 dp becomes 28 px on the left, top and
     * right, and 5 dp becomes 10 px at the bottom.
     */
    private void showDistributionDialog(){
        float density = getContext().getResources().getDisplayMetrics().density;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle(getString(R.string.iq_distribution));

        String text = getString(android.R.string.ok);
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        View tableView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_iq_distribution, null);
        // setView is called after create and before show, so the custom layout and its spacing
        // take effect on the built dialog.
        dialog.setView(tableView, (int)(14 * density), (int)(14 * density), (int)(14 * density), (int)(5 * density));
        dialog.show();
    }
}
