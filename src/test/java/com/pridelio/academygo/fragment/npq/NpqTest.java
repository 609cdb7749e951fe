/*
 * Robolectric tests that drive the NPQ tab of MainActivity through its real views and check both
 * the screens and the Realm database behind them. Each test signs in through TestApp, then calls
 * open(), which selects the tab and forces a pull to refresh so the server's stats are stored.
 * From there tile and click navigate the home tiles, play starts a game mode, and answer checks
 * options and submits a page. The main field is set by the first open() call and read by every
 * view helper, so open() must come before tile, click, current or list. answered() may run before
 * open() to leave a pending answer for the upload.
 */
package com.pridelio.academygo.fragment.npq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.adapter.npq.QuestionsAdapter;
import com.pridelio.academygo.asynctask.ApiResponseListener;
import com.pridelio.academygo.asynctask.SendQuestionsAsyncTask;
import com.pridelio.academygo.flow.npq.CategoryStatisticsFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.loader.GetQuestionsLoader;
import com.pridelio.academygo.loader.NpqStatsLoader;
import com.pridelio.academygo.model.npq.Answer;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.model.npq.GlobalRank;
import com.pridelio.academygo.model.npq.LastQuiz;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.academygo.model.npq.Quiz;
import com.pridelio.academygo.model.npq.SavedQuestion;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class NpqTest {

    /**
     * Set lazily by open() and kept for the rest of the test; tile, click, current and list all
     * read it.
     */
    private MainActivity main;
    /**
     * Opened when the test instance is built, so every query and executeTransaction in these tests
     * runs on the test's own thread.
     */
    private final Realm realm = Realm.getDefaultInstance();

    // ---- jobs

    @Test
    public void homeShowsServerStatsLocksMyQuizzesAndUploadsPendingAnswers() throws Exception {
        // The pending answer is stored before the tab opens, so the upload that opening triggers
        // has something to send.
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        String pending = answered(7, true);
        open();
        // Status 3 is the value the upload sets, as the upload test below also asserts; the key
        // returned by answered() picks out that question.
        TestApp.until(() -> realm.where(Question.class).equalTo("primaryKey", pending).findFirst().getStatus() == 3);
        TestApp.idle();
        GlobalRank rank = realm.where(GlobalRank.class).findFirst();
        // Tile 4 holds the stats card, whose attempted and rank labels must be formatted from the
        // GlobalRank row the refresh stored.
        View card = tile(4);
        assertEquals(main.getString(R.string.attempted_, rank.getAttempted()), text(card, R.id.attempted));
        assertEquals(main.getString(R.string.global_rank_, rank.getGlobalRank()), text(card, R.id.global_rank));
        assertTrue(tile(7).getHeight() > 0);
        // The user from signIn is not a subscriber, so tile 2 shows its lock, and clicking it
        // gives the premium dialog without leaving NpqFragment.
        assertEquals(View.VISIBLE, tile(2).findViewById(R.id.locked).getVisibility());
        click(2);
        assertTrue(texts(dialog()).contains(main.getString(R.string.npq_available_to_premium)));
        dialog().dismiss();
        assertTrue(current() instanceof NpqFragment);
    }

    @Test
    public void startPracticingGatesModesAndContinuesOrDiscardsTheLastSession() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        open();
        click(0);
        StartPracticingFragment start = (StartPracticingFragment) current();
        // Both premium modes are tried in turn; each must show the premium dialog and keep the
        // start screen current once it is dismissed.
        for (int mode : new int[]{R.id.sudden_death, R.id.free_play}) {
            start.getView().findViewById(mode).performClick();
            TestApp.idle();
            assertTrue(texts(dialog()).contains(main.getString(R.string.npq_available_to_premium)));
            dialog().dismiss();
            assertTrue(current() instanceof StartPracticingFragment);
        }
        // Classic mode stores 12 questions under the session id that LastQuiz records.
        PracticingFragment game = play(start, R.id.classic);
        long session = realm.where(LastQuiz.class).findFirst().getSessionId();
        assertEquals(12, realm.where(Question.class).equalTo("sessionId", session).count());
        // Only page 0 is answered before backing out, so continuing must resume on page 1, the
        // first unanswered page.
        answer(game, 0, true);
        main.getSupportFragmentManager().popBackStackImmediate();
        TestApp.idle();
        start = (StartPracticingFragment) current();
        assertEquals(View.VISIBLE, start.getView().findViewById(R.id.continue_layout).getVisibility());
        start.getView().findViewById(R.id.continue_quiz).performClick();
        TestApp.until(() -> current() instanceof PracticingFragment);
        assertEquals(1, ((PracticingFragment) current()).getPager().getCurrentItem());
        main.getSupportFragmentManager().popBackStackImmediate();
        TestApp.idle();
        ((StartPracticingFragment) current()).getView().findViewById(R.id.discard_quiz).performClick();
        // Discarding clears LastQuiz and keeps a Quiz built from the answered question only: total
        // 1, correct 1, and the 11 unanswered questions are removed.
        TestApp.until(() -> realm.where(LastQuiz.class).count() == 0);
        Quiz quiz = realm.where(Quiz.class).equalTo("sessionId", session).findFirst();
        assertEquals(1, quiz.getTotal());
        assertEquals(1, quiz.getCorrect());
        assertEquals(1, realm.where(Question.class).equalTo("sessionId", session).count());
        // Speed mode is recorded as mode 2 in LastQuiz.
        play((StartPracticingFragment) current(), R.id.speed);
        assertEquals(2, realm.where(LastQuiz.class).findFirst().getMode());
    }

    @Test
    public void answersScoreAllOrNothingStoreOnlyTheFirstSubmissionAndTakeFeedback() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        open();
        click(0);
        PracticingFragment game = play((StartPracticingFragment) current(), R.id.classic);
        // A correct answer shows the result text and the feedback row; a thumb up stores feedback
        // 1 once its dialog is dismissed.
        QuestionFragment first = answer(game, 0, true);
        assertEquals(main.getString(R.string.correct), text(first.getView(), R.id.result));
        assertEquals(View.VISIBLE, first.getView().findViewById(R.id.feedback).getVisibility());
        first.getView().findViewById(R.id.thumb_up).performClick();
        TestApp.idle();
        dialog().dismiss();
        assertEquals(1, first.getQuestion().getAnswer().getFeedback());
        // Status 1 marks an answer that is stored but not yet sent, matching what answered()
        // writes.
        assertEquals(1, first.getQuestion().getStatus());
        // Submitting an answered page again moves the pager on to page 1 instead of scoring the
        // page a second time.
        first.getView().findViewById(R.id.submit).performClick();
        TestApp.idle();
        assertEquals(1, game.getPager().getCurrentItem());
        // Question 4 (page 3) has three correct options of four: two checked is wrong.
        QuestionFragment multiple = answer(game, 3, false);
        assertEquals(main.getString(R.string.incorrect), text(multiple.getView(), R.id.result));
        assertEquals(false, multiple.getQuestion().getAnswer().isCorrect());
        assertEquals(2, multiple.getQuestion().getAnswer().getAnswers().size());
    }

    @Test
    public void speedAddsTimeForACorrectAnswerAndEndsInTheReview() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        open();
        click(0);
        PracticingFragment game = play((StartPracticingFragment) current(), R.id.speed);
        answer(game, 0, true);
        // saveTime writes the remaining time to LastQuiz in milliseconds; the check accepts any
        // value above 105,000 and up to 120,000.
        game.saveTime();
        long left = realm.where(LastQuiz.class).findFirst().getTimeLeft();
        assertTrue(left > 105_000 && left <= 120_000);
        TestApp.until(() -> game.getPager().getCurrentItem() == 1);
        // Advancing the main looper 130 seconds runs past the 120,000 ms upper bound, so the timer
        // expires and the time-over dialog appears.
        ShadowLooper.idleMainLooper(130, TimeUnit.SECONDS);
        assertTrue(texts(dialog()).contains(main.getString(R.string.time_over)));
        clickText(dialog().getWindow().getDecorView(), main.getString(R.string.finish));
        TestApp.until(() -> current() instanceof QuizReviewFragment);
    }

    @Test
    public void subscriberPlaysFreePlaySuddenDeathReviewsAndDeletesQuizzes() throws Exception {
        // A subscribed sign-in, so free play and sudden death open instead of the premium dialog.
        TestApp.signInSubscribed(false, false, true);
        open();
        click(0);
        StartPracticingFragment start = (StartPracticingFragment) current();
        start.getView().findViewById(R.id.free_play).performClick();
        TestApp.idle();
        // The free play dialog sits in the start fragment's child manager under this tag; spinner
        // position 1 produces a 10-question session.
        androidx.fragment.app.DialogFragment free = (androidx.fragment.app.DialogFragment)
                start.getChildFragmentManager().findFragmentByTag("NpqFreePlayDialog");
        ((android.widget.Spinner) free.getDialog().findViewById(R.id.number)).setSelection(1);
        free.getDialog().findViewById(R.id.start).performClick();
        TestApp.until(() -> current() instanceof PracticingFragment);
        assertEquals(10, realm.where(Question.class)
                .equalTo("sessionId", realm.where(LastQuiz.class).findFirst().getSessionId()).count());
        main.getSupportFragmentManager().popBackStackImmediate();
        TestApp.idle();
        // Sudden death: the next batch after a right answer on the last page, the end at a wrong one.
        PracticingFragment game = play((StartPracticingFragment) current(), R.id.sudden_death);
        long session = realm.where(LastQuiz.class).findFirst().getSessionId();
        // Page 11 is the last of the first 12-question batch, so a correct answer there must load
        // more questions and move the pager to page 12.
        game.getPager().setCurrentItem(11);
        TestApp.idle();
        QuestionFragment last = answer(game, 11, true);
        last.getView().findViewById(R.id.submit).performClick();
        TestApp.until(() -> realm.where(Question.class).equalTo("sessionId", session).count() > 12);
        TestApp.until(() -> game.getPager().getCurrentItem() == 12);
        QuestionFragment wrong = answer(game, 12, false);
        // After a wrong answer in sudden death the submit button reads finish, and pressing it
        // ends the game in the review.
        assertEquals(main.getString(R.string.finish), text(wrong.getView(), R.id.submit));
        wrong.getView().findViewById(R.id.submit).performClick();
        TestApp.until(() -> current() instanceof QuizReviewFragment);
        // The review may show before the Quiz row is written, so the test waits for it. Worked
        // numbers: 1 correct of 2 answered, mode 1 for sudden death, and 2 review rows.
        TestApp.until(() -> realm.where(Quiz.class).equalTo("sessionId", session).count() == 1);
        Quiz quiz = realm.where(Quiz.class).equalTo("sessionId", session).findFirst();
        assertEquals(1, quiz.getMode());
        assertEquals(1, quiz.getCorrect());
        assertEquals(2, quiz.getTotal());
        assertEquals(main.getString(R.string.number_right_, 1L), main.getToolbarLayout().getSubtitle());
        assertEquals(2, list().getAdapter().getItemCount());
        // A sent answer opened from the review is shown again, and only the first submission stays stored.
        realm.executeTransaction(r -> {
            for (Question question : r.where(Question.class).equalTo("sessionId", session).findAll()) {
                question.setStatus(3);
            }
        });
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        TestApp.until(() -> current() instanceof QuestionFragment);
        TestApp.idle();
        assertTrue(text(current().getView(), R.id.result).length() > 0);
        // No status 1 question and still 2 Answer rows show that reopening a sent question shows
        // its result without storing a new pending answer.
        assertEquals(0, realm.where(Question.class).equalTo("status", 1).count());
        assertEquals(2, realm.where(Answer.class).count());
        // My quizzes: "<mode> - <correct> correct (<correct*100/total>%)", then delete by the context menu.
        open();
        click(2);
        QuizzesFragment quizzes = (QuizzesFragment) current();
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        // Worked example of the title format: 1 correct of 2 gives 1 * 100 / 2 = 50, so the row
        // reads the mode name, then 1, the lowercased correct label and (50%).
        assertEquals(main.getString(R.string.sudden_death) + " - 1 "
                + main.getString(R.string.correct).toLowerCase() + " (50%)", text(row, R.id.title));
        // The long click opens the row's context menu; the delete item is then handed straight to
        // onContextItemSelected and confirmed with proceed.
        row.findViewById(R.id.root).performLongClick();
        quizzes.onContextItemSelected(new RoboMenuItem(R.id.action_delete_quiz));
        TestApp.idle();
        clickText(dialog().getWindow().getDecorView(), main.getString(R.string.proceed));
        // The deleted quiz keeps its row with the deleted flag set, while its questions are
        // removed and the list empties.
        assertTrue(realm.where(Quiz.class).equalTo("sessionId", session).findFirst().isDeleted());
        assertEquals(0, realm.where(Question.class).equalTo("sessionId", session).count());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void savedQuestionsStarSearchFilterShareAndDelete() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        open();
        click(0);
        PracticingFragment game = play((StartPracticingFragment) current(), R.id.classic);
        // The save action stores the current page as a SavedQuestion; the test waits because the
        // row may be written after the call returns.
        game.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        TestApp.until(() -> realm.where(SavedQuestion.class).count() == 1);
        game.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent share = Shadows.shadowOf(main).getNextStartedActivity();
        Intent inner = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The started activity may be a chooser that wraps the real intent in EXTRA_INTENT, so the
        // text is read from the inner intent when there is one.
        String shared = (inner != null ? inner : share).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith(realm.where(SavedQuestion.class).findFirst().getQuestion().getQuestion()));
        open();
        click(3);
        SavedQuestionsFragment saved = (SavedQuestionsFragment) current();
        assertEquals(1, list().getAdapter().getItemCount());
        // A keyword found in no question empties the list; the uppercase keyword still finds the
        // one saved question.
        saved.onSearchKeywordFilled("no such words");
        assertEquals(0, list().getAdapter().getItemCount());
        saved.onSearchKeywordFilled("BLOOD PRESSURE");
        assertEquals(1, list().getAdapter().getItemCount());
        // Question 1 is in nursing category 11 "Fundamentals".
        saved.onOptionsItemSelected(new RoboMenuItem().setTitle("Pharmacology"));
        assertEquals(0, list().getAdapter().getItemCount());
        saved.onOptionsItemSelected(new RoboMenuItem(R.id.action_all_categories));
        TestApp.idle();
        // Same delete path as for quizzes: a long click for the context menu, then the item and a
        // proceed confirmation, after which the row and the list are both empty.
        list().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performLongClick();
        saved.onContextItemSelected(new RoboMenuItem(R.id.action_delete_question));
        TestApp.idle();
        clickText(dialog().getWindow().getDecorView(), main.getString(R.string.proceed));
        assertEquals(0, realm.where(SavedQuestion.class).count());
        assertEquals(0, list().getAdapter().getItemCount());
    }

    @Test
    public void achievementsEarnMedalsAtTheThresholds() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        open();
        // Five games (a deleted one counts), best sudden death 10, best speed 13, 50 correct answers.
        realm.executeTransaction(r -> {
            // Each pair is mode and correct count. Five quizzes are stored under keys 1000 to
            // 1004; the first is flagged deleted yet still counts as a game. Best sudden death is
            // 10, best speed is 13.
            int[][] games = {{0, 0}, {1, 10}, {1, 3}, {2, 12}, {2, 13}};
            for (int i = 0; i < games.length; i++) {
                Quiz quiz = r.createObject(Quiz.class, 1000L + i);
                quiz.setMode(games[i][0]);
                quiz.setCorrect(games[i][1]);
                quiz.setDeleted(i == 0);
            }
            r.delete(GlobalRank.class);
            // The JSONObject constructor throws a checked exception, which the transaction lambda
            // cannot pass on, so it is rethrown as an AssertionError.
            try {
                r.copyToRealmOrUpdate(new GlobalRank(new JSONObject("{\"all_correct\":50}")));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        click(1);
        TestApp.idle();
        // The expected medal for each of the 11 achievement rows, in list order, under the stored
        // totals above.
        int[] medals = {R.drawable.ic_medal_bronze, R.drawable.ic_medal_grey, R.drawable.ic_medal_grey,
                R.drawable.ic_medal_bronze, R.drawable.ic_medal_grey, R.drawable.ic_medal_grey,
                R.drawable.ic_medal_bronze, R.drawable.ic_medal_grey, R.drawable.ic_medal_grey,
                R.drawable.ic_medal_bronze, R.drawable.ic_medal_grey};
        for (int row = 0; row < medals.length; row++) {
            // A view holder is bound only once its row is laid out, so each row is scrolled into
            // view before it is looked up.
            list().scrollToPosition(row);
            TestApp.idle();
            ImageView icon = list().findViewHolderForAdapterPosition(row).itemView.findViewById(androidx.media.R.id.icon);
            // The shadow gives the resource id the drawable was created from, so the medal images
            // are compared by id.
            assertEquals("row " + row, medals[row], Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void categoryStatisticsListTheGroupOfTheHeader() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        open();
        // Tile 7 opens the category statistics, which list two rows, one of them the Pharmacology
        // category stored with id 32.
        click(7);
        assertTrue(current() instanceof CategoryStatisticsFragment);
        TestApp.idle();
        assertEquals(2, list().getAdapter().getItemCount());
        CategoryStat pharmacology = realm.where(CategoryStat.class).equalTo("id", 32).findFirst();
        assertTrue(texts(list()).contains(main.getString(R.string.attempted_, pharmacology.getAttempted())));
        assertTrue(texts(list()).contains("Pharmacology"));
    }

    @Test
    public void uploadSendsPendingAnswersAndStoresTheStatsOfTheReply() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // Stats are deleted after the pending answer is stored, so any GlobalRank or CategoryStat
        // found afterwards must come from the reply to the upload.
        String key = answered(8, false);
        realm.executeTransaction(r -> {
            r.delete(GlobalRank.class);
            r.delete(CategoryStat.class);
        });
        // A one-element array lets the anonymous listener set the flag that TestApp.until polls.
        boolean[] done = {false};
        new SendQuestionsAsyncTask(new ApiResponseListener() {
            public void onSuccess(Object data) {
                done[0] = true;
            }

            public void onError(Object data) {
            }
        }).execute();
        TestApp.until(() -> done[0]);
        assertEquals(3, realm.where(Question.class).equalTo("primaryKey", key).findFirst().getStatus());
        assertTrue(realm.where(GlobalRank.class).findFirst().getAttempted() > 0);
        // Question 8 is in nursing category 12.
        assertTrue(realm.where(CategoryStat.class).equalTo("id", 12).findFirst().getAttempted() > 0);
    }

    // ---- rules

    /** Numbers may come as strings; a missing percent is correct * 100 / attempted, truncated. */
    @Test
    public void statsParseNumbersAndComputeMissingPercents() throws Exception {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // Worked numbers: all_attempted " 9" parses as 9 despite the space, and 7 * 100 / 9 = 77.7
        // truncates to 77. The nursing entry gives the same 77. The teas entry's correct "x"
        // becomes 0, its given percent of 90 is kept, and that section's categories get group 3.
        NpqStatsLoader.refreshStats("{\"rank\":{\"global_rank\":3,\"all_attempted\":\" 9\",\"all_correct\":7},"
                + "\"nursing\":[{\"category_id\":5,\"category_name\":\"A\",\"attempted\":\"9\",\"correct\":\"7\"}],"
                + "\"teas\":[{\"catid\":6,\"catname\":\"B\",\"attempted\":4,\"correct\":\"x\",\"percent\":90}]}");
        GlobalRank rank = realm.where(GlobalRank.class).findFirst();
        assertEquals(77, rank.getPercent());
        assertEquals(3, rank.getGlobalRank());
        CategoryStat a = realm.where(CategoryStat.class).equalTo("id", 5).findFirst();
        assertEquals("A", a.getName());
        assertEquals(77, a.getPercent());
        CategoryStat b = realm.where(CategoryStat.class).equalTo("id", 6).findFirst();
        assertEquals(3, b.getGroup());
        assertEquals(0, b.getCorrect());
        assertEquals(90, b.getPercent());
    }

    // ---- helpers

    /** Stores question {@code id} of the server as answered and not yet sent; returns its key. */
    private String answered(int id, boolean correct) {
        // The loader is run synchronously through loadInBackground for the single question id;
        // element 0 of its result is the new session's id.
        Object[] result = (Object[]) new GetQuestionsLoader(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(String.valueOf(id)))).loadInBackground();
        Question question = realm.where(Question.class).equalTo("sessionId", (Long) result[0]).findFirst();
        // The question is a managed object from the query above, so it is changed inside the
        // transaction. It gets a new Answer and status 1, which marks it as answered but not sent.
        realm.executeTransaction(r -> {
            Answer answer = r.createObject(Answer.class);
            answer.setQuestionId(id);
            answer.setCorrect(correct);
            question.setAnswer(answer);
            question.setStatus(1);
        });
        return question.getPrimaryKey();
    }

    /** The NPQ tab, after a pull to refresh has stored the server's stats. */
    private void open() throws Exception {
        if (main == null) {
            main = TestApp.main().get();
        }
        // This must be read before switching tabs, because leaving a running game raises an abort
        // dialog that is then confirmed.
        boolean playing = current() instanceof PracticingFragment;
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_2);
        TestApp.idle();
        if (playing) {
            clickText(dialog().getWindow().getDecorView(), main.getString(R.string.abort));
        }
        TestApp.until(() -> current() instanceof NpqFragment);
        TestApp.idle();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // The refresh started when the tab opened must finish first, so the forced refresh below
        // is not merged into it.
        TestApp.until(() -> !swipe.isRefreshing());
        // setRefreshing(true) alone does not call the listener, so the private listener field is
        // read by reflection and its onRefresh is called directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestApp.until(() -> !swipe.isRefreshing());
        TestApp.idle();
    }

    /**
     * Returns the item view at a position of the home tile list after scrolling it into view,
     * since unbound positions have no holder.
     */
    private View tile(int position) {
        RecyclerView tiles = main.findViewById(R.id.rv_quiz_review);
        tiles.scrollToPosition(position);
        TestApp.idle();
        return tiles.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int position) {
        View tile = tile(position);
        // Tiles that have a view with the material content id are clicked there; the others are
        // clicked on their name view.
        View content = tile.findViewById(com.google.android.material.R.id.content);
        (content != null ? content : tile.findViewById(R.id.name)).performClick();
        TestApp.idle();
    }

    /** Starts a game from a mode tile and waits for its first page. */
    private PracticingFragment play(StartPracticingFragment start, int mode) {
        start.getView().findViewById(mode).performClick();
        TestApp.until(() -> current() instanceof PracticingFragment);
        TestApp.idle();
        return (PracticingFragment) current();
    }

    /** Checks the right options of a page (right = all of them; wrong = one wrong or two of three right), submits. */
    private QuestionFragment answer(PracticingFragment game, int page, boolean right) {
        game.getPager().setCurrentItem(page);
        TestApp.idle();
        // The adapter keeps the page's QuestionFragment, which is how the options and the question
        // for that page are reached.
        QuestionFragment fragment = ((QuestionsAdapter) game.getPager().getAdapter()).getQuestionFragment(page);
        ViewGroup options = fragment.getView().findViewById(R.id.answer_layout);
        int rightChecked = 0;
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i) instanceof CompoundButton) {
                CompoundButton option = (CompoundButton) options.getChildAt(i);
                boolean good = fragment.getQuestion().isOptionCorrect((String) option.getTag());
                boolean multiple = fragment.getQuestion().getAnswerType() == 1;
                // Right checks every correct option. Wrong on a multiple-answer question (type 1)
                // checks only the first two correct options; wrong otherwise checks only the first
                // wrong option. The counter only advances when the earlier test passes. For a
                // question with 3 correct options of 4, the first two pass at counts 0 and 1, the
                // third fails at 2, and the unchecked one makes the answer wrong.
                if (right ? good : (multiple ? good && rightChecked++ < 2 : !good && rightChecked++ < 1)) {
                    option.performClick();
                }
            }
        }
        fragment.getView().findViewById(R.id.submit).performClick();
        TestApp.idle();
        return fragment;
    }

    private Fragment current() {
        // The fragment FragmentHelper reports as current for main; the helpers below read their
        // views from it.
        return FragmentHelper.getCurrentFragment(main);
    }

    private RecyclerView list() {
        // Every list screen in these tests keeps its rows in a RecyclerView with the recycler id.
        return current().getView().findViewById(R.id.recycler);
    }

    private static Dialog dialog() {
        // The dialog most recently created under Robolectric; a test fails at once if none exists.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // Collects depth first the text of every TextView under a view, one line each, so callers
        // can check a text with contains.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "\n" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static boolean clickText(View view, String text) {
        // Clicks the first TextView, depth first, whose text equals the given string exactly,
        // idles the looper and stops searching. It returns false when no view matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
            TestApp.idle();
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Free play's category field has its keyboard button, which opens the typing field. */
    @Test
    public void freePlayCategoriesOpenTheTypingField() throws Exception {
        TestApp.signInSubscribed(false, false, true);
        open();
        click(0);
        ((StartPracticingFragment) current()).getView().findViewById(R.id.free_play).performClick();
        TestApp.idle();
        // The categories field holds a flexbox as its first child and the keyboard button as its
        // second.
        ViewGroup field = dialog().findViewById(R.id.categories);
        ViewGroup flexbox = (ViewGroup) field.getChildAt(0);
        flexbox.performClick();
        TestApp.idle();
        field.getChildAt(1).performClick();
        TestApp.idle();
        // The typing field is the last child of the flexbox; after the keyboard button is pressed
        // it must be visible and hold focus.
        View typing = flexbox.getChildAt(flexbox.getChildCount() - 1);
        assertEquals(View.VISIBLE, typing.getVisibility());
        assertTrue(typing.hasFocus());
    }
}
