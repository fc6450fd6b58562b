/*
 * Drives the three IQ tests end to end under Robolectric, as a user would. choose() picks a drawer
 * entry on MainActivity and presses Start, and start() launches TestProgressFragmentActivity from
 * the intent that produced. The helpers read each pager page's arguments to answer it right or
 * wrong, takeTest() answers all 20 pages and returns the intent for the result screen, and
 * result() launches that screen. main, test and testController are shared by the helpers, so
 * start() must run before any pager helper, and main is built once per test method and reused by
 * every later start.
 */
package com.evvevan.iqtests;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvevan.iqtests.activity.AnswersActivity;
import com.evvevan.iqtests.activity.MainActivity;
import com.evvevan.iqtests.activity.ResultIQActivity;
import com.evvevan.iqtests.activity.TestProgressFragmentActivity;
import com.evvevan.iqtests.entity.IQResult;
import com.evvevan.iqtests.tools.DBHandler;
import com.evvevan.iqtests.view.IQChartView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Taking a test as a user does: from the drawer entry to the answers list. */
@RunWith(RobolectricTestRunner.class)
// instrumented, so that the timer's System.currentTimeMillis() follows Robolectric's clock
@Config(instrumentedPackages = "com.evvevan.iqtests")
public class TakingTestTest {

    /**
     * Keys of each page fragment's arguments: its page index, its question, where a leading "!"
     * marks a written question whose text follows, and its expected answer.
     */
    private static final String ARG_PAGE = "com.boboomstudio.testiq.arg_page_number";
    private static final String ARG_QUESTION = "com.boboomstudio.testiq.question";
    private static final String ARG_ANSWER = "com.boboomstudio.testiq.answer";

    /**
     * Built on the first choose() of a test method and reused by every later one, so all tests
     * started in one method share one main screen.
     */
    private MainActivity main;
    private TestProgressFragmentActivity test;
    private ActivityController<TestProgressFragmentActivity> testController;

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Picks drawer entry 1..3 on the main screen and presses Start. */
    private Intent choose(int entry) {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        ListView drawer = main.findViewById(R.id.drawer_list);
        // Entry n opens the choice screen for test number n - 1 (entry 3 stores test number 2);
        // its Start button makes the main activity start the test, and that intent is returned.
        drawer.performItemClick(drawer.getChildAt(entry), entry, entry);
        idle(100);
        main.findViewById(R.id.startTestButton).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private void start(int entry) {
        // Each call replaces test and testController, so the helpers below always act on the
        // latest test.
        testController = Robolectric.buildActivity(TestProgressFragmentActivity.class, choose(entry)).setup();
        test = testController.get();
        idle(100);
    }

    private ViewPager pager() {
        return test.findViewById(R.id.pager);
    }

    private Bundle page(int position) {
        // The adapter supplies the arguments for any position, so page data is read without that
        // page's fragment having to be attached.
        return ((FragmentStatePagerAdapter) pager().getAdapter()).getItem(position).getArguments();
    }

    private String[] questions() {
        // Question keys in pager order, so two starts can be compared with Arrays.equals.
        String[] questions = new String[pager().getAdapter().getCount()];
        for (int i = 0; i < questions.length; i++) {
            questions[i] = page(i).getString(ARG_QUESTION);
        }
        return questions;
    }

    private String text(int id) {
        return ((TextView) test.findViewById(id)).getText().toString();
    }

    private String timer() {
        return ((TextView) test.findViewById(R.id.menuItemTimer)).getText().toString();
    }

    /** The view of the page on show. */
    private View shownPage() {
        // Only pages near the current one keep fragments, so the shown one is found by its
        // ARG_PAGE matching the current item; finding none fails the test.
        for (Fragment fragment : test.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments().getInt(ARG_PAGE) == pager().getCurrentItem()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + pager().getCurrentItem());
    }

    /** Answers the page on show as a user does: a typed answer, or the 1-4 choice. */
    private void answer(boolean right) {
        String answer = page(pager().getCurrentItem()).getString(ARG_ANSWER);
        View page = shownPage();
        // A visible segmented group means a 1-4 choice whose answer is the 1-based button number.
        // A wrong pick is the next button, wrapping: answer "4" gives index 3, and the wrong press
        // is (3 + 1) % 4 = 0, button1.
        if (page.findViewById(R.id.segmentedGroup).getVisibility() == View.VISIBLE) {
            int[] buttons = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
            int choice = Integer.parseInt(answer) - 1;
            ((RadioButton) page.findViewById(buttons[right ? choice : (choice + 1) % 4])).performClick();
        } else {
            // case and spaces do not count
            ((EditText) page.findViewById(R.id.userAnswerEditText)).setText(right ? " " + answer.toUpperCase() + " " : answer + "0");
        }
    }

    private void next() {
        test.findViewById(R.id.nextButton).performClick();
        // Each Next gets 100 ms for the pager to settle.
        idle(100);
    }

    /** Answers every page, right where right is true, and returns the result screen started. */
    private Intent takeTest(boolean right) {
        // Twenty pages per test; the twentieth Next ends the test, finishing the activity and
        // starting the result screen.
        for (int i = 0; i < 20; i++) {
            answer(right);
            next();
        }
        assertTrue(test.isFinishing());
        return shadowOf(test).getNextStartedActivity();
    }

    private ResultIQActivity result(Intent intent) {
        // Checks that the intent targets the result screen before launching it; five seconds lets
        // that screen's timed display end.
        assertEquals(ResultIQActivity.class.getName(), intent.getComponent().getClassName());
        ResultIQActivity result = Robolectric.buildActivity(ResultIQActivity.class, intent).setup().get();
        idle(5000);
        return result;
    }

    private static int score(Intent intent) {
        // -1 marks a missing result extra.
        return intent.getIntExtra("com.boboomstudio.testiq.result_iq", -1);
    }

    @Test
    public void choiceShowsTheTestAndStartsIt() {
        // Entry 3 is the visual test: the choice screen shows its title, texts and background, and
        // the chosen test number, 2, is saved in the shared preferences.
        Intent started = choose(3);
        assertEquals(TestProgressFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Visual test", ((TextView) main.findViewById(R.id.titleTest)).getText().toString());
        assertEquals(main.getString(R.string.predescription_test3), ((TextView) main.findViewById(R.id.predescriptionTextView)).getText().toString());
        assertEquals(main.getString(R.string.description_test3), ((TextView) main.findViewById(R.id.descriptionTextView)).getText().toString());
        assertEquals(R.drawable.blurred_circle_3, shadowOf(((ImageView) main.findViewById(R.id.titleTestBackground)).getDrawable()).getCreatedFromResId());
        assertEquals(2, main.getSharedPreferences(main.getString(R.string.shared_pref_key), Context.MODE_PRIVATE)
                .getInt("com.boboomstudio.testiq.test_number", -1));
    }

    @Test
    public void pagesAreTheTestsQuestionsShuffledAnewAtEachStart() {
        start(1);
        // Test 1 runs for 15 minutes over 20 pages, starting on page 1 with the Previous button
        // hidden.
        assertEquals("Logic test", test.getSupportActionBar().getTitle());
        assertEquals("15:00", timer());
        assertEquals(20, pager().getAdapter().getCount());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.previousButton).getVisibility());
        assertEquals("1/20", text(R.id.progressTextView));

        String[] order = questions();
        List<String> sorted = new ArrayList<>(Arrays.asList(order));
        // Each written question must appear once as "!" plus its text, since remove fails when one
        // is missing; 12 pages remain after them.
        String[] texts = test.getResources().getStringArray(R.array.test1_questions);
        for (String text : texts) {
            assertTrue(sorted.remove("!" + text));
        }
        assertEquals(12, sorted.size());
        boolean reshuffled = false;
        // Up to five fresh starts; the check passes once any of them gives an order different from
        // the first.
        for (int i = 0; i < 5 && !reshuffled; i++) {
            start(1);
            reshuffled = !Arrays.equals(order, questions());
        }
        assertTrue(reshuffled);

        // Next reveals Previous and moves the counter to 2/20; Previous goes back to 1/20.
        next();
        assertEquals(View.VISIBLE, test.findViewById(R.id.previousButton).getVisibility());
        assertEquals("2/20", text(R.id.progressTextView));
        test.findViewById(R.id.previousButton).performClick();
        idle(100);
        assertEquals("1/20", text(R.id.progressTextView));

        // a page with a picture of choices takes the 1-4 choice, the others a typed answer,
        // on the number keyboard where the answer is a number
        for (int i = 0; i < 20; i++) {
            View page = shownPage();
            boolean choice = page.findViewById(R.id.variantsImageView).getVisibility() == View.VISIBLE;
            assertEquals(choice, page.findViewById(R.id.segmentedGroup).getVisibility() == View.VISIBLE);
            EditText field = page.findViewById(R.id.userAnswerEditText);
            assertEquals(!choice, field.getVisibility() == View.VISIBLE);
            assertEquals(page(i).getString(ARG_ANSWER).matches("\\d+"),
                    (field.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER);
            next();
        }
        // Passing all 20 pages without answering also ends the test.
        assertTrue(test.isFinishing());
    }

    @Test
    public void everyTestScores150AllRightAnd50AllWrong() {
        // For each of the three entries, all right must score 150 and all wrong 50; each start
        // replaces the previous test.
        for (int entry = 1; entry <= 3; entry++) {
            start(entry);
            assertEquals(150, score(takeTest(true)));
            start(entry);
            assertEquals(50, score(takeTest(false)));
        }
    }

    @Test
    public void timerCountsDownOnlyWhileTheTestIsOnScreenAndEndsIt() {
        // Test 2 runs 20 minutes; 60.5 s later 1139.5 s remain, shown as 18:59, so part seconds
        // are dropped.
        start(2);
        assertEquals("20:00", timer());
        idle(60_500);
        assertEquals("18:59", timer());

        // Stopped for five minutes, the test loses no time.
        testController.pause().stop();
        idle(300_000);
        testController.restart().start().resume();
        idle(100);
        assertEquals("18:59", timer());

        // paused but still on screen (a system dialog, another window): the time goes on
        testController.pause();
        idle(60_000);
        testController.resume();
        idle(100);
        assertEquals("17:59", timer());

        // Somewhat over 1079 s remained (17:59 shown); 1079 s more bring the clock to 0:00, which
        // ends the test with no answers and a score of 50.
        idle(1_079_000);
        assertEquals("0:00", timer());
        assertTrue(test.isFinishing());
        assertEquals(50, score(shadowOf(test).getNextStartedActivity()));
    }

    @Test
    public void quittingAsksFirst() {
        // Back asks before quitting; the negative button closes the dialog and keeps the test.
        start(1);
        test.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertFalse(dialog.isShowing());
        assertFalse(test.isFinishing());

        // The toolbar's home item asks the same question; the positive button quits without
        // starting a result screen.
        shadowOf(test).clickMenuItem(android.R.id.home);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(test.isFinishing());
        assertNull(shadowOf(test).getNextStartedActivity());
    }

    @Test
    public void theScoreIsSavedOneRowPerTest() {
        // Entry 2 is taken twice, right then wrong, and entry 3 once. Two rows remain: test 1
        // holds the later 50 and test 2 holds 150, listed in test-number order.
        start(2);
        result(takeTest(true));
        start(2);
        result(takeTest(false));
        start(3);
        result(takeTest(true));

        List<IQResult> saved = new DBHandler(main).getAllIQResults();
        assertEquals(2, saved.size());
        assertEquals(1, saved.get(0).getTestNumber());
        assertEquals(50, saved.get(0).getIq());
        assertEquals(2, saved.get(1).getTestNumber());
        assertEquals(150, saved.get(1).getIq());
    }

    @Test
    public void resultCountsUpChartsSharesAndListsTheAnswersInTheOrderShown() {
        // Each page's task label is kept as shown; only the first ten pages are answered, all
        // right, and the last ten are left blank.
        start(1);
        String[] shown = questions();
        String[] tasks = new String[20];
        for (int i = 0; i < 20; i++) {
            tasks[i] = ((TextView) shownPage().findViewById(R.id.taskText)).getText().toString();
            if (i < 10) {
                answer(true);
            }
            next();
        }
        ResultIQActivity result = result(shadowOf(test).getNextStartedActivity());
        // The scores seen here fit 50 plus 5 per right answer: 10 right gives 100, and the chart's
        // mIQ holds the same.
        assertEquals("100", ((TextView) result.findViewById(R.id.iqResultTextView)).getText().toString());
        assertEquals(100, (int) ReflectionHelpers.getField((IQChartView) result.findViewById(R.id.iqChartView), "mIQ"));

        result.findViewById(R.id.whatDoesItMeanTextView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        result.findViewById(R.id.shareButton).performClick();
        Intent send = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the score.
        assertEquals("My IQ is 100 in IQ Tests. What is yours?", send.getStringExtra(Intent.EXTRA_TEXT));

        result.findViewById(R.id.answersButton).performClick();
        Intent answersIntent = shadowOf(result).getNextStartedActivity();
        AnswersActivity answers = Robolectric.buildActivity(AnswersActivity.class, answersIntent).setup().get();
        RecyclerView list = answers.findViewById(R.id.answersRecyclerView);
        // One row per page, in the order the pages were shown.
        assertEquals(20, list.getAdapter().getItemCount());
        for (int i = 0; i < 20; i++) {
            // Holders are created and bound by hand for each position, so rows are checked without
            // laying out the list.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            assertEquals(tasks[i], ((TextView) holder.itemView.findViewById(R.id.taskTextView)).getText().toString());
            // Written questions show their text without the "!", and each row's explanation starts
            // with the expected answer and a colon, compared ignoring case.
            if (shown[i].startsWith("!")) {
                assertEquals(shown[i].substring(1), ((TextView) holder.itemView.findViewById(R.id.textQuestion)).getText().toString());
            }
            String explained = ((TextView) holder.itemView.findViewById(R.id.answerTextView)).getText().toString();
            assertTrue(explained, explained.toLowerCase().startsWith(page(i).getString(ARG_ANSWER).toLowerCase() + ":"));
        }
    }

    @Test
    public void rotationKeepsTheOrderTheAnswersAndTheTimeLeft() {
        start(3);
        String[] order = questions();
        // The first two pages are answered right; the second answer is entered but not yet
        // followed by Next when the activity is recreated.
        answer(true);
        next();
        answer(true);
        // The visual test runs 15 minutes, so 29.5 s later 14:30 shows.
        idle(29_500);
        assertEquals("14:30", timer());

        // After recreation, the same page order and time left return, 19 more Next presses end the
        // test, and the two kept answers give 50 + 2 × 5 = 60.
        testController.recreate();
        test = testController.get();
        idle(100);
        assertArrayEquals(order, questions());
        assertEquals("14:30", timer());
        for (int i = 1; i < 20; i++) {
            next();
        }
        assertEquals(60, score(shadowOf(test).getNextStartedActivity()));
    }
}
