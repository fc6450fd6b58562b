/*
 * Exercises the app's main screen under Robolectric: the hello screen with its blurred person
 * picture and fading intro, and the navigation drawer with its seven entries, progress line and
 * score badges. It also covers the average-IQ, about, rate and other-apps screens the entries
 * open, and what survives rotation. Before each test, launch() brings MainActivity to the visible
 * state and runs the main looper briefly; the tests then drive it by clicks and by advancing the
 * looper's clock with idle(). Results are written straight through DBHandler, and a pause and
 * resume, or picking the entry again, makes the screen read them.
 */
package com.evvevan.iqtests;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvevan.iqtests.activity.MainActivity;
import com.evvevan.iqtests.entity.IQResult;
import com.evvevan.iqtests.fragment.AboutAppFragment;
import com.evvevan.iqtests.fragment.AnotherAppsFragment;
import com.evvevan.iqtests.fragment.AverageIQResultFragment;
import com.evvevan.iqtests.fragment.HelloFragment;
import com.evvevan.iqtests.fragment.TestChoiceFragment;
import com.evvevan.iqtests.tools.DBHandler;
import com.evvevan.iqtests.tools.PersonManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so tests can pause, resume, recreate or save the activity's state after launch.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Read between start and resume, this is the toolbar's alpha before the intro fade has run;
     * the first test compares it with the alpha after the fade.
     */
    private float toolbarAlphaAtStart;

    @Before
    public void launch() {
        // Only create and start here, so the alpha below is taken before the rest of the lifecycle
        // and before any looper time.
        controller = Robolectric.buildActivity(MainActivity.class).create().start();
        activity = controller.get();
        // started: the hello screen is built, its blur done and its intro under way
        toolbarAlphaAtStart = activity.findViewById(R.id.main_toolbar).getAlpha();
        // postCreate, resume and visible attach the window; the 100 ms of looper time lets work
        // posted during start-up run.
        controller.postCreate(null).resume().visible();
        idle(100);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then, so
        // delays and animations progress only through this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Fragment content() {
        // Whatever fragment sits in content_frame is the screen on show, the one the drawer
        // entries replace.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout_main);
    }

    /** The drawer slides on frames that nothing draws here: step its settling by hand. */
    private void settleDrawer() {
        // 50 steps of 20 ms give the drawer one second of clock; each computeScroll moves its
        // settle toward the open or closed position it is heading for.
        for (int i = 0; i < 50; i++) {
            idle(20);
            drawer().computeScroll();
        }
    }

    private ListView drawerList() {
        return activity.findViewById(R.id.drawer_list);
    }

    private void pick(int position) {
        // Rows are matched by position and the id passed equals it; picking closes the drawer, so
        // its slide is settled before the caller looks.
        drawerList().performItemClick(drawerList().getChildAt(position), position, position);
        settleDrawer();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsTheBlurredPersonAndTheQuoteAfterTheSplash() {
        // With no looper time beyond launch, the hello fragment is already in place with the app
        // name as title and the quote and author of the person PersonManager picked.
        assertTrue(content() instanceof HelloFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        PersonManager person = PersonManager.get(activity);
        assertEquals(person.getPersonQuote(), text(R.id.quoteTextView));
        assertEquals(person.getPersonName(), text(R.id.authorTextView));

        // The blurred bitmap is read back from the background view, and the same person's source
        // image is decoded fresh for comparison.
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bgImageView)).getDrawable()).getBitmap();
        Bitmap source = BitmapFactory.decodeResource(activity.getResources(), person.getPersonResId());
        // The blur keeps the picture's size, so the widths match.
        assertEquals(source.getWidth(), shown.getWidth());
        // the shape's edge on the middle row: sharp in the source, soft once blurred
        int y = source.getHeight() / 2, x = source.getWidth() / 10;
        assertNotEquals(source.getPixel(x, y), shown.getPixel(x, y));

        // once the blur is done the splash gives way: the toolbar and the quote fade in
        assertEquals(0f, toolbarAlphaAtStart, 0f);
        // Five seconds of clock is enough for both fades to end at full alpha.
        idle(5000);
        assertEquals(1f, activity.findViewById(R.id.main_toolbar).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.hello_scroll_background).getAlpha(), 0f);

        // The choose-a-test button opens the drawer rather than a new screen; back then closes the
        // drawer and leaves the activity running.
        activity.findViewById(R.id.helloChoiceTestButton).performClick();
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void drawerShowsSevenEntriesTheProgressAndTheIQBadges() {
        // Seven rows at positions 0 to 6: average IQ, the three tests, about, rate and other apps.
        assertEquals(7, drawerList().getAdapter().getCount());
        assertEquals("Passed 0 of 3 tests", text(R.id.title_progress));

        // A result for test number 1 is stored directly, and pausing and resuming makes the drawer
        // count it: 1 of 3, progress 1, and the badge "115" on row 2. Row 1, test number 0, has no
        // result and an empty badge, so test number n's badge sits on row n + 1.
        new DBHandler(activity).setIQResult(new IQResult(115, 1));
        controller.pause().resume();
        idle(100);
        assertEquals("Passed 1 of 3 tests", text(R.id.title_progress));
        assertEquals(1, ((ProgressBar) activity.findViewById(R.id.passedTestsProgressBar)).getProgress());
        assertEquals("115", ((TextView) drawerList().getChildAt(2).findViewById(R.id.count)).getText().toString().trim());
        assertEquals("", ((TextView) drawerList().getChildAt(1).findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndCloseTheDrawer() {
        // Parallel arrays: screens[i] and titles[i] are expected after picking positions[i]; the
        // test entry at position 2 leaves the title empty.
        Class<?>[] screens = {AverageIQResultFragment.class, TestChoiceFragment.class, AboutAppFragment.class, AnotherAppsFragment.class};
        int[] positions = {0, 2, 4, 6};
        String[] titles = {"Average IQ", "", "About", "Other apps"};
        for (int i = 0; i < positions.length; i++) {
            // The drawer is reopened each round because every pick closes it.
            activity.openDrawer();
            settleDrawer();
            assertTrue(drawer().isDrawerOpen(GravityCompat.START));
            pick(positions[i]);
            assertSame(screens[i], content().getClass());
            assertEquals(titles[i], activity.getSupportActionBar().getTitle());
            assertFalse(drawer().isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void averageIQAsksForATestFirstThenShowsTheMean() {
        // With no stored results, the screen asks for a test instead of showing progress, and its
        // button opens the drawer to choose one.
        pick(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.passAnyTestFrameLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.startProgressLinearLayout).getVisibility());
        activity.findViewById(R.id.choiceTestButton).performClick();
        settleDrawer();
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));

        DBHandler db = new DBHandler(activity);
        // Results for tests 0 and 2 are stored; picking the entry again rebuilds the screen so it
        // reads them.
        db.setIQResult(new IQResult(100, 0));
        db.setIQResult(new IQResult(115, 2));
        pick(0);
        // Five seconds lets the shown value reach its end before it is read.
        idle(5000);
        assertEquals(View.GONE, activity.findViewById(R.id.passAnyTestFrameLayout).getVisibility());
        // The mean of 100 and 115 is 107.5, shown as 107, and the chart view's private mIQ holds
        // the same whole number.
        assertEquals("107", text(R.id.averageIqResultTextView));
        assertEquals(107, (int) ReflectionHelpers.getField(activity.findViewById(R.id.iqChartView), "mIQ"));
        // Tapping the explanation text opens a dialog.
        activity.findViewById(R.id.whatDoesItMeanTextView).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // rotated: shown at once, before any frame is drawn
        Bundle state = new Bundle();
        // Simulated rotation: state is saved and the old activity destroyed, then a new one is
        // created from that state and read with no looper time at all.
        controller.saveInstanceState(state).pause().stop().destroy();
        activity = Robolectric.buildActivity(MainActivity.class).create(state).start().get();
        assertEquals("107", text(R.id.averageIqResultTextView));
    }

    @Test
    public void aboutShowsTheVersionSharesAndSendsAnIssue() {
        // Position 4 is the about screen.
        pick(4);
        assertEquals("Version 1.8.5", text(R.id.appVersionTextView));

        // Sharing goes through the system chooser, whose EXTRA_INTENT is an ACTION_SEND carrying
        // the about-app text.
        activity.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.share_body_about_app), send.getStringExtra(Intent.EXTRA_TEXT));

        // The issue button also starts a chooser, wrapping an ACTION_SENDTO to a mailto URI whose
        // subject and body are percent-encoded, with spaces as %20.
        activity.findViewById(R.id.sendIssueButton).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getData().toString().startsWith("mailto:feedback%40apps.example?subject=IQ%20Tests"));
        assertTrue(mail.getData().toString().endsWith("&body=Describe%20your%20issue%20here."));
    }

    @Test
    public void rateTheAppOpensTheStoreAndKeepsTheScreen() {
        // Rating starts an ACTION_VIEW on the store's details URI for this package and leaves the
        // shown fragment in place.
        Fragment shown = content();
        pick(5);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evvevan.iqtests", store.getDataString());
        assertSame(shown, content());

        // no app store on the device: the user is told, and the app goes on
        shadowOf(activity.getApplication()).checkActivities(true);
        pick(5);
        assertEquals(activity.getString(R.string.there_is_no_app_store), ShadowToast.getTextOfLatestToast());
        assertSame(shown, content());
    }

    @Test
    public void otherAppsOpenTheStoreOnlyWhenOnline() {
        // Position 6 lists other apps, and exactly one is offered.
        pick(6);
        ListView apps = activity.findViewById(R.id.anotherAppsListView);
        assertEquals(1, apps.getAdapter().getCount());
        assertEquals(activity.getString(R.string.mouse_visual_memory),
                ((TextView) apps.getChildAt(0).findViewById(R.id.titleTextView)).getText().toString());

        // Online, a tap opens the store; with the activity check on, the same tap gives the
        // no-store toast.
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://details?id="));
        shadowOf(activity.getApplication()).checkActivities(true);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertEquals(activity.getString(R.string.there_is_no_app_store), ShadowToast.getTextOfLatestToast());

        // A null active network is what InternetConnect.isOnline treats as offline; then no
        // activity starts and the no-connection toast, the one msgOffLine shows, appears.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        apps.performItemClick(apps.getChildAt(0), 0, 0);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rotationKeepsTheScreenAndItsTitle() {
        pick(4);
        // recreate() destroys and rebuilds the activity through the same controller, so the new
        // one must be fetched again; after 100 ms the about screen and its title are back.
        controller.recreate();
        activity = controller.get();
        idle(100);
        assertTrue(content() instanceof AboutAppFragment);
        assertEquals("About", activity.getSupportActionBar().getTitle());
    }
}
