/*
 * Shows and records the score of a finished test. onCreate takes the IQ from the launching intent
 * and the test number from shared preferences, then updates that test's stored result, or inserts
 * one if none exists. On first creation the number counts up and the chart animates; on recreation
 * both are set directly. An interstitial ad is requested at start and shown, if it has loaded,
 * when the user leaves by up or back. Buttons share the score, open AnswersActivity, or show an IQ
 * distribution dialog.
 */
package com.evvevan.iqtests.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.entity.IQResult;
import com.evvevan.iqtests.tools.DBHandler;
import com.evvevan.iqtests.tools.FastBlur;
import com.evvevan.iqtests.tools.PersonManager;
import com.evvevan.iqtests.tools.ShareHelper;
import com.evvevan.iqtests.view.IQChartView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class ResultIQActivity extends AppCompatActivity {

    private static final String TAG = ResultIQActivity.class.getSimpleName();
    private SharedPreferences mSharedPreferences;
    /**
     * Same key AnswersActivity reads, so both screens refer to the same test.
     */
    private static final String EXTRA_TEST_NUMBER = "com.boboomstudio.testiq.test_number";
    private static final String EXTRA_RESULT_IQ = "com.boboomstudio.testiq.result_iq";
    private IQChartView mIQChartView;
    private int mIQ;
    private DBHandler mDBHandler;
    private TextView mIqTextView;
    private TextView mWhatDoesItMeanTextView;
    private Button mShareButton;
    private Button mAnswersButton;

    // Blurred background
    private ImageView mBgImageView;

    private InterstitialAd interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result);

        mSharedPreferences = getSharedPreferences(
                getResources().getString(R.string.shared_pref_key),
                Context.MODE_PRIVATE);


        // Setup Toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.result_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.results_title));

        addAdInterstitial();

        // setup actual IQ result
        mIQ = getIntent().getIntExtra(EXTRA_RESULT_IQ, 0);
        // test QL number to write in DB
        int testNumber = mSharedPreferences.getInt(EXTRA_TEST_NUMBER, 0);

        // DB
        mDBHandler = new DBHandler(this);
        // Chooses update or insert based on whether a result for this test number already exists.
        if(mDBHandler.isTherePreviousResult(testNumber)){
            //UPDATE
            mDBHandler.updateIQResult(testNumber, new IQResult(mIQ, testNumber));
        }else {
            //SET
            mDBHandler.setIQResult(new IQResult(mIQ, testNumber));
        }
        mBgImageView = (ImageView) findViewById(R.id.bgImageView);

        // Set background pic to ImageView
        mBgImageView.setImageResource(PersonManager.get(this).getPersonResId());
        FastBlur.with(this, mBgImageView)
                .setRadius(getResources().getInteger(R.integer.blur_radius))
                .blur();

        mIQChartView = (IQChartView) findViewById(R.id.iqChartView);
        mIqTextView = (TextView) findViewById(R.id.iqResultTextView);

        // Start animation
        if (savedInstanceState == null) {
            startCountAnimation();
            mIQChartView.startAnimation(mIQ);
        } else {
            String iqText = "" + mIQ;
            mIqTextView.setText(iqText);
            mIQChartView.setIQ(mIQ);
        }


        mShareButton = (Button) findViewById(R.id.shareButton);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareIt();
            }
        });

        mAnswersButton = (Button) findViewById(R.id.answersButton);
        mAnswersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAnswersActivity();
            }
        });
        // Distribution
        mWhatDoesItMeanTextView = (TextView) findViewById(R.id.whatDoesItMeanTextView);
        mWhatDoesItMeanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistributionDialog();
            }
        });
    }

    // for admob ads
    private void addAdInterstitial(){
        // Requested in onCreate so the ad has time to load before the user leaves;
        // displayInterstitial skips it if it is not ready.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.admob_publisher_id_fullscreen_banner));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
    }
    public void displayInterstitial() {
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    private void shareIt(){
        String bodyMessage = getResources().getString(R.string.share_body_ql_level_1p) + " " +
                mIQ + " " + getResources().getString(R.string.share_body_ql_level_2p);
        ShareHelper shareHelper = new ShareHelper();
        shareHelper.share(this, bodyMessage);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Shown before finish(); if no ad has loaded, the screen just closes.
                displayInterstitial();
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }


    @Override
    public void onBackPressed() {
        displayInterstitial();
        super.onBackPressed();
    }

    private void startCountAnimation() {
        ValueAnimator numberAnimator = new ValueAnimator();
        // Counts from 50 to mIQ over four seconds, slowing near the end; for example, 120 counts
        // up from 50 and 40 counts down. The values are Integers, so getAnimatedValue can be cast
        // to int.
        numberAnimator.setObjectValues(50, mIQ);
        numberAnimator.setDuration(4000);
        numberAnimator.setInterpolator(new DecelerateInterpolator());

        numberAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String text = "" + (int) animation.getAnimatedValue();
                mIqTextView.setText(text);
            }
        });
        numberAnimator.start();
    }

    private void showDistributionDialog() {
        // Converts dp to pixels for the dialog padding; at density 2.0, 14 dp becomes 28 px and 5
        // dp becomes 10 px.
        float density = getResources().getDisplayMetrics().density;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        builder.setTitle(getString(R.string.iq_distribution));
        String ok = getString(android.R.string.ok);
        builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        LayoutInflater inflater = LayoutInflater.from(this);
        View tableView = inflater.inflate(R.layout.dialog_iq_distribution, null);
        // Spacing is left, top, right and bottom, with a smaller bottom gap above the OK button.
        dialog.setView(tableView, (int)(14 * density), (int)(14 * density), (int)(14 * density), (int)(5 * density));
        dialog.show();
    }

    private void goToAnswersActivity(){
        // Passes no extras; AnswersActivity reads the test number from shared preferences itself.
        Intent intent = new Intent(this, AnswersActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }


}
