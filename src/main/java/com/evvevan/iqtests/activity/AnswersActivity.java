/*
 * Shows the answers for one test in a vertical list. onCreate reads the test number from shared
 * preferences, under the same key ResultIQActivity reads, and gives it to
 * AnswersRecyclerViewAdapter, which fills the RecyclerView. Leaving by the toolbar's up arrow or
 * by the back key plays the same reverse slide animation.
 */
package com.evvevan.iqtests.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.adapter.AnswersRecyclerViewAdapter;

public class AnswersActivity extends AppCompatActivity {

    private SharedPreferences mSharedPreferences;
    /**
     * Must match the key ResultIQActivity uses, or the two screens would read different test
     * numbers.
     */
    private static final String EXTRA_TEST_NUMBER = "com.boboomstudio.testiq.test_number";
    private RecyclerView mAnswersRecyclerView;
    private AnswersRecyclerViewAdapter mAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answers_list);
        mSharedPreferences = getSharedPreferences(
                getResources().getString(R.string.shared_pref_key),
                Context.MODE_PRIVATE);
        // Setup Toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_answers);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.answers_title));


        // Falls back to 0 when nothing is stored, so the adapter then gets test 0.
        int testNumber = mSharedPreferences.getInt(EXTRA_TEST_NUMBER, 0);

        mAdapter = new AnswersRecyclerViewAdapter(this, testNumber);
        // setup RecyclerView
        mAnswersRecyclerView = (RecyclerView)findViewById(R.id.answersRecyclerView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mAnswersRecyclerView.setLayoutManager(layoutManager);
        mAnswersRecyclerView.setAdapter(mAdapter);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                // Called right after finish() so this back-slide pair replaces the default close
                // animation, the same pair onBackPressed uses.
                overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.back_slide_in, R.anim.back_slide_out);
    }
}
