/*
 * Hosts the navigation drawer and the fragment shown in content_frame. onCreate builds one drawer
 * row per title from parallel icon and count arrays, sets a random blurred background, and then
 * either restores the saved fragment or shows the greeting fragment through position -2. Each
 * drawer click goes through setFragment, which swaps the fragment or opens the store page for
 * position 5, and then through setTitleSelectedItem, which sets the toolbar title for the same
 * position. onResume reloads stored IQ results and writes each score into its test's drawer row.
 * mContent and mFragmentPosition are saved on state save, so a recreated activity shows the same
 * screen.
 */
package com.evvevan.iqtests.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.entity.IQResult;
import com.evvevan.iqtests.fragment.AboutAppFragment;
import com.evvevan.iqtests.fragment.AnotherAppsFragment;
import com.evvevan.iqtests.fragment.AverageIQResultFragment;
import com.evvevan.iqtests.fragment.HelloFragment;
import com.evvevan.iqtests.fragment.TestChoiceFragment;
import com.evvevan.iqtests.tools.DBHandler;
import com.evvevan.iqtests.tools.FastBlur;
import com.evvevan.iqtests.tools.PersonManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements HelloFragment.HelloFragmentListener {

    public static final String TAG = MainActivity.class.getSimpleName();
    // Drawer
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private String mItems[];
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * One icon per drawer row, in the order of title_tests_items. onCreate indexes it by title
     * index, so it needs at least as many entries as there are titles.
     */
    private int[] mIcons = new int[]{
            R.drawable.ic_chart_bar_black_24dp,
            R.drawable.ic_menu_right_black_24dp,
            R.drawable.ic_menu_right_black_24dp,
            R.drawable.ic_menu_right_black_24dp,
            R.drawable.ic_information_outline_black_24dp,
            R.drawable.ic_thumb_up_black_24dp,
            R.drawable.ic_puzzle_black_24dp};
    /**
     * Starting count text for each row; onResume later edits the COUNT value inside mList, not
     * this array.
     */
    private String[] mCount = {"", "", "", "", "", "", ""};
    private int mFragmentPosition;
    private Fragment mContent;
    private TextView mTitleProgress;
    private ProgressBar mPassedTestsProgressBar;
    private DBHandler mDBHandler;
    private ArrayList<IQResult> mIQResults;

    /**
     * Map keys used both to fill each row and, through from/to, to bind the icon, item and count
     * views.
     */
    private final String ITEM = "item", ICON = "icon", COUNT = "count";
    /**
     * One map per drawer row, with the list index equal to the drawer position; onResume changes
     * these maps in place.
     */
    private List<HashMap<String, String>> mList;
    private SimpleAdapter mAdapter;
    // Blurred background on a fragment
    private ImageView mBgImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        setContentView(R.layout.activity_main);


        // Setup Toolbar
        Toolbar toolbar = (Toolbar)findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Setup blurred background
        mBgImageView = (ImageView) findViewById(R.id.bgImageView);

        // Random background image
        // Set background pic to ImageView
        PersonManager.get(this).resetRandomPerson();
        mBgImageView.setImageResource(PersonManager.get(this).getPersonResId());
        FastBlur.with(this, mBgImageView)
                .setRadius(getResources().getInteger(R.integer.blur_radius))
                .blur();

        // Sets names titles for fragments
        mItems = getResources().getStringArray(R.array.title_tests_items);
        // Drawer progress
        mTitleProgress = (TextView) findViewById(R.id.title_progress);
        mPassedTestsProgressBar = (ProgressBar)findViewById(R.id.passedTestsProgressBar);

        mDrawerList = (ListView) findViewById(R.id.drawer_list);
        mList = new ArrayList<>();
        //get DB
        mDBHandler = new DBHandler(this);
        mIQResults = mDBHandler.getAllIQResults();

        // Get values in list for adapter
        for (int i = 0; i < mItems.length; i++) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put(ITEM, mItems[i]);
            hm.put(COUNT, mCount[i]);
            // Stored as a decimal string because SimpleAdapter maps hold strings; for an
            // ImageView, SimpleAdapter parses the string back into a resource id.
            hm.put(ICON, Integer.toString(mIcons[i]));
            mList.add(hm);
        }

        // Keys used in Hashmap
        String[] from = {ICON, ITEM, COUNT};
        // Ids of views in listview_layout
        int[] to = {R.id.icon, R.id.item, R.id.count};
        //Instantiating an adapter
        mAdapter = new SimpleAdapter(
                this, mList,
                R.layout.list_item_drawer,
                from, to);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        // The open and close callbacks rebuild the options menu each time the drawer moves.
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar,
                R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View view) {
                supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        //Setting item click listener for the listview
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The clicked row index is the same position that setFragment and
                // setTitleSelectedItem switch on.
                mFragmentPosition = position;
                setFragment(mFragmentPosition);
                setTitleSelectedItem(mFragmentPosition);
                if (mFragmentPosition != 8)
                    ((DrawerLayout) findViewById(R.id.drawer_layout_main)).closeDrawer(GravityCompat.START);
            }
        });
        //Setting adapter for the listview
        mDrawerList.setAdapter(mAdapter);


        // On recreation the saved fragment is fetched from the fragment manager and committed
        // again under the same tag. setFragment is not called, so no new fragment is built and the
        // store page is not reopened.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, mContent, "mContent");
            ft.commit();
            mFragmentPosition = savedInstanceState.getInt("fragment_position");
            setTitleSelectedItem(mFragmentPosition);
        } else {
            // -1 would fall into the position < 4 branch of setFragment and build a
            // TestChoiceFragment. -2 instead skips that block, keeps the HelloFragment with no
            // arguments, and gets the app-name title.
            mFragmentPosition = -2; // not -1!
            setFragment(mFragmentPosition);
            setTitleSelectedItem(mFragmentPosition);
        }
        Log.d(TAG, "mFragmentPosition = " + mFragmentPosition);
    }

    /**
     * Opens the drawer from the start edge; public, so it can be called from outside this
     * activity.
     */
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }


    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_main);
        // Back first closes an open drawer; only a back press with the drawer closed reaches the
        // default handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle takes the hamburger click to open or close the drawer; other items fall
        // through to the default.
        return mDrawerToggle.onOptionsItemSelected(item)
                || super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Get tests progress (passed tests amount and IQ)
        mIQResults = mDBHandler.getAllIQResults();
        // Test progress
        int passedTestsCount = mIQResults == null ? 0 : mIQResults.size();
        String progressText = getResources().getString(R.string.drawer_progresstext_p1) +
                " " + passedTestsCount + " " + getResources().getString(R.string.drawer_progresstext_p2);
        mTitleProgress.setText(progressText);
        // The bar gets the raw number of stored results, not a percentage.
        mPassedTestsProgressBar.setProgress(passedTestsCount);

        if (mIQResults != null) {
            for(int i=0;i<mIQResults.size();i++){
                // Row 0 is the average-result item, so test n sits at row n + 1, for example test
                // 0 at row 1. A test number must stay within 0 to mList.size() - 2, or get throws.
                HashMap<String, String> iq = mList.get(mIQResults.get(i).getTestNumber() + 1);
                String count = "";
                iq.remove(COUNT);

                // An IQ of 0 leaves the row's count blank; any other score is padded with two
                // spaces on each side, for example 115 becomes "  115  ".
                if (mIQResults.get(i).getIq() != 0){
                    count = "  " + mIQResults.get(i).getIq() + "  ";
                }

                iq.put(COUNT, count);
            }
            // Called once, after all rows are edited, so the list redraws with every score.
            mAdapter.notifyDataSetChanged();
        }
    }

    // Items
    private void setFragment(int position) {
        // Position 5 opens the app's store page, other positions
        // create the appropriate fragment and put it into the Fragment Manager.
        if (position == 5){
            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException,
            // which is caught below to show a toast. NO_HISTORY drops the store screen once it is
            // left, and NEW_DOCUMENT with MULTIPLE_TASK open it as a separate task.
            Intent intentRateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intentRateApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intentRateApp);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getResources().getString(R.string.there_is_no_app_store), Toast.LENGTH_SHORT).show();
            }
        }else {
            // HelloFragment stays in place for -2 and for any position above 6 that the branches
            // below do not match.
            mContent = new HelloFragment();
            if (position != -2) {
                Bundle data = new Bundle();
                if (position == 0) {
                    mContent = new AverageIQResultFragment();
                } else if (position < 4) {
                    // Positions 1 to 3 reach this branch and pass their row index as the
                    // "position" argument.
                    mContent = new TestChoiceFragment();
                    data.putInt("position", position);
                    mContent.setArguments(data);
                } else if (position == 4) {
                    mContent = new AboutAppFragment();
                } else if (position == 6){
                    mContent = new AnotherAppsFragment();
                }
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Uses the same "mContent" tag as the restore path in onCreate.
            ft.replace(R.id.content_frame, mContent, "mContent");
            ft.commit();
        }


        }



    // If we press on drawer's item, we need to update action bar's title.
    // Positions -2, -1, 8 and 5 use the app's name as the title.
    public void setTitleSelectedItem(int position) {
        // Does nothing until both the support action bar and mItems exist.
        if (getSupportActionBar() != null && mItems != null) {
            if (position == 1 || position == 2 || position ==3) { // drawer's items with a sub-items
                getSupportActionBar().setTitle("");
            } else if (position == -2 || position == -1 || position==8 || position == 5) {
                getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            } else  {
                // Covers positions 0, 4 and 6, which use their own drawer titles; a position past
                // the end of mItems would throw.
                getSupportActionBar().setTitle(mItems[position]);
            }
        }
    }

    // Save currently Fragment displayed and selected items position in drawer
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // After the store item mContent still holds the last committed fragment, because position
        // 5 does not replace it. These keys must match the ones onCreate reads.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
        outState.putInt("fragment_position", mFragmentPosition);
        super.onSaveInstanceState(outState);
    }
}
