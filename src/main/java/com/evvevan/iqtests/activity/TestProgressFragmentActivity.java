/*
 * Runs one timed test as a paged screen with one page per question. The test number is read from
 * shared preferences, and four parallel arrays come from NewQAResource: answers, questions, tasks
 * and variants. Answers typed on pages arrive through setUserAnswer into mUserAnswers at the
 * page's index. On the last page's Next button, or when the countdown reaches 0:00, getIQ scores
 * them and ResultIQActivity is opened. The countdown lives in a menu action view and starts in
 * onCreateOptionsMenu. Time spent stopped, or between saving and restoring state, is added to
 * mMillisecondsOfPauses so it does not use up test time.
 */
package com.evvevan.iqtests.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.fragment.TestProgressFragment;
import com.evvevan.iqtests.tools.NewQAResource;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class TestProgressFragmentActivity extends AppCompatActivity {
    private static final String LOG_TAG = TestProgressFragmentActivity.class.getSimpleName();

    private static final String EXTRA_RESULT_IQ = "com.boboomstudio.testiq.result_iq";
    /**
     * Key under which the selected test number is read from shared preferences, not from an
     * intent.
     */
    private static final String EXTRA_TEST_NUMBER = "com.boboomstudio.testiq.test_number";

    // number of the selected test
    private int mTestNumber;

    public ViewPager mPager;
    private PagerAdapter pagerAdapter;
    private String[] mTasksArr;
    /**
     * One entry per page, passed to each page's fragment as is.
     */
    private int[] mVariants;
    private String[] mQuestionsArr;
    private String[] mRightAnswersArr;
    /**
     * Same length and order as mRightAnswersArr; unanswered pages stay null, and getIQ treats them
     * as empty.
     */
    private String[] mUserAnswers;
    /**
     * Taken from the answers array length, so the other three arrays must be at least this long.
     */
    private int mPageCount;

    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private TextView mProgressTextView;

    private SharedPreferences mSharedPreferences;

    // the timer
    private TextView mTitleTextView;
    private long mStartTime = 0L;
    private long mTimeBeforePause = 0L;
    /**
     * Total time spent stopped; the countdown subtracts it so only on-screen time counts.
     */
    private long mMillisecondsOfPauses = 0L;
    /**
     * Set by onRestoreInstanceState so onCreateOptionsMenu keeps the restored start time instead
     * of restarting the clock.
     */
    private boolean mIsRestore = false;

    private String[] mTitles;

    // Set timer for test. Default is 15.
    private int mMinutesForTest = 15;

    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed test time is wall-clock time since the start minus all time spent away from
            // the screen (stopped); a pause that leaves the test on screen counts.
            long millis = System.currentTimeMillis() - mMillisecondsOfPauses - mStartTime;
            // Seconds left, truncated toward zero; with 15 minutes and 61500 ms elapsed, (900000 -
            // 61500) / 1000 = 838, shown as 13:58.
            int remain = (int) ((60000 * mMinutesForTest - millis) / 1000);
            int minutes = remain / 60;
            int seconds = remain % 60;

            mTitleTextView.setText(String.format(Locale.getDefault(), "%d:%02d", minutes, seconds));
            // if time's up then finish the test
            if (minutes == 0 && seconds == 0) {
                finishAndShowResult();
                timerHandler.removeCallbacks(timerRunnable);
            } else {
                // Refreshes twice a second so the shown second tracks the clock closely.
                timerHandler.postDelayed(this, 500);
            }
        }
    };

    private void finishAndShowResult() {
        // open ResultIQActivity and finish
        Intent intent = new Intent(TestProgressFragmentActivity.this, ResultIQActivity.class);
        // The score is computed once, here, from the answers collected so far.
        intent.putExtra(EXTRA_RESULT_IQ, getIQ());
        startActivity(intent);
        finish();
        // Applied after finish so the forward slide animation is used for this transition.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_progress);

        mSharedPreferences = getSharedPreferences(getResources().getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.progress_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Log.d(LOG_TAG, "onCreate()");

        addAdMobView();

        // Defaults to test 0 when nothing is stored.
        mTestNumber = mSharedPreferences.getInt(EXTRA_TEST_NUMBER, 0);

        mTitles = getResources().getStringArray(R.array.title_tests_items);
        // Uses mTitles at index mTestNumber + 1, so the title array is offset by one from test
        // numbers.
        setToolbarTitle(mTestNumber);

        // set the timer
        if (mTestNumber == 1) {
            // Test 1 gets 20 minutes; every other test keeps the 15-minute default.
            mMinutesForTest = 20;
        }

        NewQAResource qa = NewQAResource.getInstance(getApplicationContext());
        // A recreated screen keeps the seed, so its restored pages and answers keep their order.
        if (savedInstanceState == null)
            qa.generateNewRandomSeed();

        mRightAnswersArr = qa.getAnswersForTest(mTestNumber);
        mQuestionsArr = qa.getQuestionsForTest(mTestNumber);
        mTasksArr = qa.getTasksForTest(mTestNumber);
        mVariants = qa.getVariantsForTest(mTestNumber);

        // initialize array of user's answers
        mUserAnswers = new String[mRightAnswersArr.length];

        mPageCount = mRightAnswersArr.length;

        mPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side alive, so nearby fragments are not torn down while
        // the user moves back and forth.
        mPager.setOffscreenPageLimit(3);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The listener is added after the adapter is set and only fires on later page
                // changes, by which time both buttons and the progress view below have been
                // assigned.
                if (position == 0) {
                    mPreviousButton.setVisibility(View.INVISIBLE);
                } else {
                    mPreviousButton.setVisibility(View.VISIBLE);
                }

                // One-based progress, e.g. position 4 of 20 shows "5/20".
                String progressStr = (position + 1) + "/" + mPageCount;
                mProgressTextView.setText(progressStr);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // add a click listener to Previous Button
        mPreviousButton = (ImageButton) findViewById(R.id.previousButton);
        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPage = mPager.getCurrentItem();
                if (currentPage > 0) {
                    setPage(currentPage - 1);
                }
            }
        });
        // add a click listener to Next Button
        mNextButton = (ImageButton) findViewById(R.id.nextButton);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show Result Activity or go to the next page
                int currentPage = mPager.getCurrentItem();
                // On the last page Next ends the test instead of paging, so the user never needs a
                // separate finish control.
                if (currentPage < mPageCount - 1) {
                    setPage(currentPage + 1);
                } else {
                    finishAndShowResult();
                }
            }
        });

        // initialize the progress text view manually
        mProgressTextView = (TextView) findViewById(R.id.progressTextView);
        String initProgressStr = "1/" + mPageCount;
        mProgressTextView.setText(initProgressStr);

    }

    /**
     * The ad view is shown only after onAdLoaded, so a failed load leaves its layout visibility
     * unchanged.
     */
    private void addAdMobView() {
        // Find the ad view.
        final AdView adView = (AdView) ((LinearLayout) findViewById(R.id.viewPagerLinearLayout)).findViewById(R.id.adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // show the ad once it is loaded
                adView.setVisibility(View.VISIBLE);
            }
        });
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * A state-saving adapter, so pages outside the offscreen limit are destroyed and rebuilt from
     * saved state.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {

            Log.d(LOG_TAG, "getItem()");
            // Each page gets the entries at the same index from all four arrays plus its own
            // position, which it later hands back to setUserAnswer.
            return TestProgressFragment.newInstance(position, mQuestionsArr[position], mTasksArr[position], mVariants[position], mRightAnswersArr[position]);
        }

        @Override
        public int getCount() {
            return mPageCount;
        }
    }

    /**
     * positionAnswer is the page index; a later call for the same page replaces the earlier
     * answer, and an index outside mUserAnswers throws ArrayIndexOutOfBoundsException.
     */
    public void setUserAnswer(String answer, int positionAnswer) {
        Log.d(LOG_TAG, "setUserAnswer() answer = " + answer + " positionAnswer = " + positionAnswer);
        mUserAnswers[positionAnswer] = answer;
    }

    /**
     * Starts at 50 and adds 5 per right answer; e.g. 10 right answers give 50 + 10 * 5 = 100, and
     * no answers give 50.
     */
    public int getIQ() {
        double iq = 50;
        final double valueOfOneRightAnswer = 5;

        Log.d(LOG_TAG, "mUserAnswers.length = " + mUserAnswers.length);
        Log.d(LOG_TAG, "mRightAnswersArr.length = " + mRightAnswersArr.length);
        for (int i = 0; i < mUserAnswers.length; i++) {
            Log.d(LOG_TAG, "mUserAnswers[" + i + "] = " + mUserAnswers[i]);
            // Null and empty answers are skipped and count as wrong.
            if (!(TextUtils.isEmpty(mUserAnswers[i]))) {
                // remove spaces in the user's answers
                mUserAnswers[i] = mUserAnswers[i].replaceAll("\\s+", "");
                Log.d(LOG_TAG, mRightAnswersArr[i] + ".contentEquals(" + mUserAnswers[i] + ")");
                // if user's answer is right
                if (mRightAnswersArr[i].equalsIgnoreCase(mUserAnswers[i])) {
                    iq += valueOfOneRightAnswer;
                    Log.d(LOG_TAG, "iq = " + iq);
                }
            } else {
                Log.d(LOG_TAG, "EMPTY!!!");
            }
        }
        Log.d(LOG_TAG, "Result iq = " + iq);
        return (int) iq;
    }

    public void setPage(int currentPage) {
        // Animated scroll; onPageSelected then updates the Previous button and progress text.
        mPager.setCurrentItem(currentPage, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.timer_menu, menu);

        // Inflate the custom timer view
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the menu item takes it as its action view below.
        View view = inflater.inflate(R.layout.layout_timer_item, null);

        // get the text view that shows the remaining time
        mTitleTextView = (TextView) view.findViewById(R.id.menuItemTimer);

        // and find the menu item
        MenuItem timerMenuItem = menu.findItem(R.id.timer);
        // set a view to the action view
        MenuItemCompat.setActionView(timerMenuItem, view);

        Log.d(LOG_TAG, "onCreateOptionsMenu()");

        // initialize the timer
        if (!mIsRestore) {
            // A fresh test starts its clock here, once the timer view exists to show it.
            mStartTime = System.currentTimeMillis();
        }
        // Posts at once so the remaining time is drawn immediately, then the runnable reschedules
        // itself.
        timerHandler.postDelayed(timerRunnable, 0);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the toolbar asks for confirmation instead of leaving the test straight
                // away.
                showBackDialog();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    // prevent quitting the test on back pressed
    public void onBackPressed() {
        showBackDialog();
    }

    private void showBackDialog() {
        // Both buttons share one listener, which decides by the button id.
        new AlertDialog.Builder(this)
                .setTitle(R.string.quit_title)
                .setMessage(R.string.quit_message)
                .setIcon(R.drawable.ic_information_outline_black_24dp)
                .setPositiveButton(getResources().getString(R.string.dialog_yes), dialogBackClickListener)
                .setNegativeButton(getResources().getString(R.string.dialog_no), dialogBackClickListener)
                .show();
    }

    // Whether the user want to quit the test or no
    DialogInterface.OnClickListener dialogBackClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // Leaving discards the answers; no result screen is opened on this path.
                case DialogInterface.BUTTON_POSITIVE:
                    // finish the activity
                    finish();
                    // Uses the backward slide animation, unlike the forward one used for results.
                    overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                    break;

                // The dialog closes and the test continues; the timer keeps running throughout.
                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        // Stopping the tick here means no time passes on screen while hidden; onRestart counts the
        // gap instead.
        super.onStop();

        // store the current time
        mTimeBeforePause = System.currentTimeMillis();
        // stop the timer
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // calculate the difference between current time and earlier pause time
        mMillisecondsOfPauses += (System.currentTimeMillis() - mTimeBeforePause);
        // start the timer with new pause time difference
        timerHandler.postDelayed(timerRunnable, 0);
    }

    private void setToolbarTitle(int selectedItem) {
        // Safety check
        if (getSupportActionBar() != null && mTitles != null) {
            // The bounds of mTitles are not checked here, only that it is non-null.
            getSupportActionBar().setTitle(mTitles[selectedItem + 1]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(LOG_TAG, "onSaveInstanceState");

        // The saved pause start is the save time, so the restore step can add the gap between
        // saving and restoring.
        outState.putStringArray("mUserAnswers", mUserAnswers);
        outState.putLong("mStartTime", mStartTime);
        outState.putLong("mTimeBeforePause", System.currentTimeMillis());
        outState.putLong("mMillisecondsOfPauses", mMillisecondsOfPauses);

        // The tick is removed so the old instance does not keep updating a view that is going
        // away.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d(LOG_TAG, "onRestoreInstanceState");

        // Replaces the array sized in onCreate with the saved answers for the same pages; the seed
        // kept in onCreate keeps their order the same.
        mUserAnswers = savedInstanceState.getStringArray("mUserAnswers");
        mStartTime = savedInstanceState.getLong("mStartTime");
        mTimeBeforePause = savedInstanceState.getLong("mTimeBeforePause");
        mMillisecondsOfPauses = savedInstanceState.getLong("mMillisecondsOfPauses");

        // Time between saving and restoring counts as a pause, the same as a stop and restart
        // does.
        mMillisecondsOfPauses += (System.currentTimeMillis() - mTimeBeforePause);

        Log.d(LOG_TAG, "mStartTime=" + mStartTime + " mTimeBeforePause=" + mTimeBeforePause +
                " mMillisecondsOfPauses=" + mMillisecondsOfPauses);
        // Read later in onCreateOptionsMenu, which runs after this and would otherwise reset
        // mStartTime.
        mIsRestore = true;
    }
}
