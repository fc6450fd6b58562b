/*
 * Renders one question page of a test and reports the user's answer to the hosting
 * TestProgressFragmentActivity. newInstance packs the page number, question, task text, variants
 * image resource and expected answer into arguments, which onCreate and onCreateView read back. A
 * question is either text marked by a leading "!" or a drawable resource id. A nonzero variants id
 * shows a choice image with four segmented buttons; otherwise a text field is shown, with a number
 * keyboard when the expected answer parses as a number. Each answer change is sent to
 * setUserAnswer with the page number, and onDestroy drops the image drawables.
 */
package com.evvevan.iqtests.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.activity.TestProgressFragmentActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

public class TestProgressFragment extends Fragment {

    /**
     * Argument keys. Values are set only through newInstance, and onCreate and onCreateView expect
     * these arguments to be present.
     */
    private static final String ARGUMENT_PAGE_NUMBER = "com.boboomstudio.testiq.arg_page_number";
    private static final String ARGUMENT_QUESTION = "com.boboomstudio.testiq.question";
    private static final String ARGUMENT_TASK_TEXT = "com.boboomstudio.testiq.task_text";
    private static final String ARGUMENT_VARIANTS = "com.boboomstudio.testiq.variants";
    private static final String ARGUMENT_ANSWER = "com.boboomstudio.testiq.answer";
    private static final String LOG_TAG = "ViewPagerLOG";
    private ImageView mImageQuestion;
    private EditText mUserAnswerEditText;
    /**
     * Set in onAttach; every answer is delivered through it.
     */
    private TestProgressFragmentActivity mParentActivity;
    private int mPageNumber = 0;
    private ImageView mVariantsImageView;
    private View mVariantsSpaceView;
    private SegmentedGroup mSegmentedGroup;

    /**
     * variants is a drawable resource id, with 0 meaning no choice image. question is either
     * "!"-prefixed text or a decimal drawable resource id. answer only decides the keyboard type.
     */
    public static TestProgressFragment newInstance(int page, String question, String taskText, int variants, String answer) {

        Log.d(LOG_TAG, "newInstance()");
        TestProgressFragment pageFragment = new TestProgressFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_PAGE_NUMBER, page);
        arguments.putString(ARGUMENT_QUESTION, question);
        arguments.putString(ARGUMENT_TASK_TEXT, taskText);
        arguments.putInt(ARGUMENT_VARIANTS, variants);
        arguments.putString(ARGUMENT_ANSWER, answer);

        pageFragment.setArguments(arguments);
        return pageFragment;
    }

    /**
     * Fails with ClassCastException unless the host is TestProgressFragmentActivity, because
     * answers are delivered by calling it directly.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mParentActivity = (TestProgressFragmentActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must be TestProgressFragmentActivity");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(LOG_TAG, "onCreate()");
        // The page number is read once per instance and tags every answer this page sends.
        mPageNumber = getArguments().getInt(ARGUMENT_PAGE_NUMBER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "onCreateView()");

        Context context = getActivity();
        String question = getArguments().getString(ARGUMENT_QUESTION);
        String taskTextString = getArguments().getString(ARGUMENT_TASK_TEXT);
        int variantResId = getArguments().getInt(ARGUMENT_VARIANTS);
        String answer = getArguments().getString(ARGUMENT_ANSWER);
        View v = inflater.inflate(R.layout.fragment_test_progress, container, false);
        TextView textQuestion = (TextView)v.findViewById(R.id.textQuestion);

        // Landscape uses the platform large text appearance; every other orientation sizes the
        // text from the dimen resource.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            textQuestion.setTextAppearance(context, android.R.style.TextAppearance_Large);
        } else {
            // сначала перевели пикселы в рисунке в спейсинг в sp и потом для метода setTextSize
            // находящийся в данных единицах (sp)
            final float SCALED_DENSITY = getResources().getDisplayMetrics().scaledDensity;
            // Example at density 2 and font scale 1.5: a 24sp dimen returns 72 px, and 72 / 3 = 24
            // is passed back as sp, which setTextSize scales once.
            textQuestion.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    getResources().getDimension(R.dimen.text_task_size_sp) / SCALED_DENSITY);
        }

        TextView taskText = (TextView)v.findViewById(R.id.taskText);
        mUserAnswerEditText = (EditText)v.findViewById(R.id.userAnswerEditText);

        // A numeric expected answer such as "42" switches the field to a number input type with
        // the decimal flag; "3.5" or "abc" keeps the default input type.
        if (isNumeric(answer)) {
            mUserAnswerEditText.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        taskText.setText(taskTextString);

        // The field is not focusable at first, so it does not take focus when the page is built.
        // The touch listener makes it focusable in touch mode and returns false, so the usual
        // touch handling still runs for that same touch.
        mUserAnswerEditText.setFocusable(false);

        mUserAnswerEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mUserAnswerEditText.setFocusableInTouchMode(true);
                return false;
            }
        });

        mUserAnswerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.d(LOG_TAG, "afterTextChanged()");
                // Empty text is not reported. Otherwise the trimmed text is sent with this page's
                // number after every edit; for example, " 12 " is sent as "12".
                if (TextUtils.isEmpty(s)) {
                    //do nothing
                } else {
                    String str = s.toString().trim();
                    mParentActivity.setUserAnswer(str, mPageNumber);
                }
            }
        });

        mImageQuestion = (ImageView)v.findViewById(R.id.imageQuestion);
        // A leading "!" marks text, so "!2+2=?" shows "2+2=?". Anything else must be a decimal
        // resource id, because Integer.valueOf throws NumberFormatException otherwise.
        if (question.startsWith("!")) {
            textQuestion.setText(question.substring(1));
            textQuestion.setVisibility(View.VISIBLE);
            mImageQuestion.setVisibility(View.GONE);
        } else {
            // Adjusting view bounds lets the image view take the drawable's aspect ratio.
            mImageQuestion.setAdjustViewBounds(true);
            mImageQuestion.setImageDrawable(null);
            mImageQuestion.setImageResource(Integer.valueOf(question));
            mImageQuestion.setVisibility(View.VISIBLE);
            textQuestion.setVisibility(View.GONE);
        }
        mVariantsImageView = (ImageView)v.findViewById(R.id.variantsImageView);
        mVariantsSpaceView = v.findViewById(R.id.variantsSpaceView);
        mSegmentedGroup = (SegmentedGroup)v.findViewById(R.id.segmentedGroup);

        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons 1 to 4 map to the answers "1" to "4". Any other id, such as -1 when the
                // check is cleared, reports nothing and logs an empty string.
                String str = "";
                switch (checkedId) {
                    case R.id.button1:
                        str = "1";
                        mParentActivity.setUserAnswer(str, mPageNumber);
                        break;
                    case R.id.button2:
                        str = "2";
                        mParentActivity.setUserAnswer(str, mPageNumber);
                        break;
                    case R.id.button3:
                        str = "3";
                        mParentActivity.setUserAnswer(str, mPageNumber);
                        break;
                    case R.id.button4:
                        str = "4";
                        mParentActivity.setUserAnswer(str, mPageNumber);
                        break;
                }
                Log.d(LOG_TAG, "checked = " + str);
            }
        });

        // A nonzero variants id makes this a multiple-choice page: the choice image, spacer and
        // buttons are shown and the text field is hidden. Zero does the reverse. Both listeners
        // stay attached, but only the visible input can be used.
        if (variantResId != 0) {
            mVariantsImageView.setImageResource(variantResId);
            mVariantsImageView.setVisibility(View.VISIBLE);
            mVariantsSpaceView.setVisibility(View.VISIBLE);
            mSegmentedGroup.setVisibility(View.VISIBLE);
            mUserAnswerEditText.setVisibility(View.GONE);
        } else {
            mVariantsImageView.setVisibility(View.GONE);
            mVariantsSpaceView.setVisibility(View.GONE);
            mSegmentedGroup.setVisibility(View.GONE);
            mUserAnswerEditText.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Strings containing "." or "," give false before any parsing, so "3.5" and "3,5" are false
     * while "42" is true. Double.parseDouble also accepts forms such as "1e3", "NaN" or
     * surrounding spaces, so these count as numeric. A null str throws NullPointerException.
     */
    public static boolean isNumeric(String str)
    {
        boolean result = false;
        if (!str.contains(".") && !str.contains(",")) { // ошибкой считаем наличие "." or ","
            try {
                Double.parseDouble(str);
                result = true;
            } catch (NumberFormatException e) {
                //all false
            }
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // The view fields are not cleared when the view is destroyed, so the drawables are
        // released here. The fields are still null if onCreateView never ran.
        super.onDestroy();
        Log.d(LOG_TAG, "onDestroy()");
        // работа с  ImageView памяти, независимо от того, в каком ориентации находимся
        if (mImageQuestion != null) {
            mImageQuestion.setImageDrawable(null);
        }
        if (mVariantsImageView != null) {
            mVariantsImageView.setImageDrawable(null);
        }
    }
}
