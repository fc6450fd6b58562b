/*
 * Shows the description of one of three tests, chosen by a 1-based "position" argument, and starts
 * TestProgressFragmentActivity when the start button is pressed. Before building the view it
 * stores the 0-based test index in the app's shared preferences. The start intent carries no
 * extras, so that stored index is the only selection data this fragment writes.
 */
package com.evvevan.iqtests.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.activity.TestProgressFragmentActivity;

public class TestChoiceFragment extends Fragment{

    /**
     * Preference key for the 0-based test index; despite the EXTRA prefix, it is only used with
     * SharedPreferences here.
     */
    private static final String EXTRA_TEST_NUMBER = "com.boboomstudio.testiq.test_number";
    private TextView mTitleTest;
    private ImageView mTitleTestBackground;
    private LinearLayout mChoiceLinearLayout;
    private TextView mPredescriptionTextView;
    private TextView mDescriptionTextView;
    private Button mStartTestButton;

    private SharedPreferences mSharedPreferences;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSharedPreferences = getContext().getSharedPreferences(getResources().getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        mContext = getActivity().getApplicationContext();

        View v = inflater.inflate(R.layout.fragment_test_choice, container, false);
        Bundle args = getArguments();
        // The argument must be 1 to 3, so position 1 gives index 0. The switch handles only 0 to
        // 2, and the three-entry background array below throws ArrayIndexOutOfBoundsException for
        // any other index.
        int position = args.getInt("position") - 1;

        // commit writes synchronously, so the index is saved before the user can tap start.
        mSharedPreferences.edit().putInt(EXTRA_TEST_NUMBER, position).commit();

        mTitleTest = (TextView)v.findViewById(R.id.titleTest);
        mTitleTestBackground = (ImageView)v.findViewById(R.id.titleTestBackground);
        mChoiceLinearLayout = (LinearLayout)v.findViewById(R.id.choiceLinearLayout);
        mPredescriptionTextView = (TextView)v.findViewById(R.id.predescriptionTextView);
        mDescriptionTextView = (TextView)v.findViewById(R.id.descriptionTextView);

        switch (position) {
            case 0:
                mPredescriptionTextView.setText(R.string.predescription_test1);
                mDescriptionTextView.setText(R.string.description_test1);
                break;
            case 1:
                mPredescriptionTextView.setText(R.string.predescription_test2);
                mDescriptionTextView.setText(R.string.description_test2);
                break;
            case 2:
                mPredescriptionTextView.setText(R.string.predescription_test3);
                mDescriptionTextView.setText(R.string.description_test3);
                break;
        }

        mStartTestButton = (Button)v.findViewById(R.id.startTestButton);
        mStartTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Launches the test screen with a slide transition; overridePendingTransition has
                // to follow startActivity to apply to that launch.
                Intent intent = new Intent(TestChoiceFragment.this.getActivity(), TestProgressFragmentActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

            }
        });

        int[] titleBackgroundArray = {R.drawable.blurred_circle_1,
                R.drawable.blurred_circle_2,
                R.drawable.blurred_circle_3};
        String[] titleArray = mContext.getResources().getStringArray(R.array.title_tests_items);
        // The title array is read at index + 1, so its first entry is never used here: index 0
        // shows titleArray[1]. The array needs at least index + 2 entries.
        mTitleTest.setText(titleArray[position + 1]);

        mTitleTestBackground.setImageResource(titleBackgroundArray[position]);

        return  v;
    }
}
