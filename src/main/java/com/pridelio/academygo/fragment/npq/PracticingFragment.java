/*
 * Runs a quiz session over the questions stored in Realm under one session id, showing them one
 * per page in a LockedViewPager, letting the user star or share the current question, and fetching
 * 20 more through GetQuestionsLoader when the last page is passed. Control flows from nextScreen
 * to loadNextPart to onLoadFinished, which refreshes the adapter and moves to the first new page.
 * In speed mode the static TimeHandler ticks once a second and broadcasts ACTION_START or
 * ACTION_STOP, which the registered TimeBroadcastReceiver turns into the toolbar subtitle or the
 * time-over dialog. A single LastQuiz row records the session, mode, categories and time left.
 */
package com.pridelio.academygo.fragment.npq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.pridelio.academygo.AcademyApp;
import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.npq.QuestionsAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DateTimeHelper;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.IntentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.helper.SnackbarHelper;
import com.pridelio.academygo.helper.StringHelper;
import com.pridelio.academygo.loader.GetQuestionsLoader;
import com.pridelio.academygo.model.npq.LastQuiz;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.academygo.model.npq.SavedQuestion;
import com.pridelio.academygo.view.LockedViewPager;

import io.realm.Realm;
import io.realm.RealmResults;

@SuppressWarnings("WeakerAccess")
public class PracticingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARGUMENT_MODE = "com.pridelio.academygo.fragment.npq.PracticingFragment.ARGUMENT_MODE";
    private static final String ARGUMENT_SESSION_ID = "com.pridelio.academygo.fragment.npq.PracticingFragment.ARGUMENT_SESSION_ID";
    private static final String ARGUMENT_CATEGORIES = "com.pridelio.academygo.fragment.npq.PracticingFragment.ARGUMENT_CATEGORIES";
    private static final String ARGUMENT_IS_LESSON = "com.pridelio.academygo.fragment.npq.PracticingFragment.ARGUMENT_IS_LESSON";

    /**
     * MODE_SPEED turns on the countdown; MODE_SUDDEN_DEATH and MODE_SPEED also drop the total from
     * the title.
     */
    public static final int MODE_CLASSIC_GAME = 0;
    public static final int MODE_SUDDEN_DEATH = 1;
    public static final int MODE_SPEED = 2;
    public static final int MODE_FREE_PLAY = 3;

    /**
     * Live Realm results filtered by session id, so questions later stored under the same session
     * appear here without a new query.
     */
    private RealmResults<Question> mQuestions;
    private QuestionsAdapter mAdapter;
    private LockedViewPager mPager;
    private MenuItem mSaveItem;
    private View mView;
    private MaterialDialog mDialog;
    /**
     * 0 is the loading dialog, 1 time over, 2 no more questions and -1 none; saved across
     * recreation so the same dialog can be shown again.
     */
    private int mDialogType;
    private TimeBroadcastReceiver mTimeReceiver;
    private int mMode;
    private long mSessionId;
    private String mCategories;
    private boolean mIsLesson;
    /**
     * Static so the countdown outlives a recreated fragment; onCreateView reuses it and restarts
     * it only when there is no saved state.
     */
    private static TimeHandler sHandler;

    public PracticingFragment() {
    }

    public boolean isLesson() {
        return mIsLesson;
    }

    public ViewPager getPager() {
        return mPager;
    }

    /**
     * A lesson always runs in classic mode with an empty category list.
     */
    public static PracticingFragment newInstance(long sessionId, boolean isLesson) {
        return newInstance(MODE_CLASSIC_GAME, sessionId, "", isLesson);
    }

    public static PracticingFragment newInstance(int mode, long sessionId, String categories) {
        return newInstance(mode, sessionId, categories, false);
    }

    public static PracticingFragment newInstance(int mode, long sessionId, String categories, boolean isLesson) {
        Bundle args = new Bundle();
        args.putInt(ARGUMENT_MODE, mode);
        args.putLong(ARGUMENT_SESSION_ID, sessionId);
        args.putString(ARGUMENT_CATEGORIES, categories);
        args.putBoolean(ARGUMENT_IS_LESSON, isLesson);

        PracticingFragment fragment = new PracticingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is used without a null check, so the fragment must be created through
        // newInstance.
        mMode = getArguments().getInt(ARGUMENT_MODE);
        mSessionId = getArguments().getLong(ARGUMENT_SESSION_ID);
        mCategories = getArguments().getString(ARGUMENT_CATEGORIES);
        mQuestions = realm().where(Question.class).equalTo("sessionId", mSessionId).findAll();
        mIsLesson = getArguments().getBoolean(ARGUMENT_IS_LESSON);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_practicing, null);
        getMama().setTitle(R.string.question);
        getMama().showBackArrow(true);
        setHasOptionsMenu(true);

        mAdapter = new QuestionsAdapter(getChildFragmentManager(), mMode, mQuestions);
        mPager = mView.findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                checkTitle(position);
                checkSavedQuestion(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        if (savedInstanceState == null) {
            // Start at the first unanswered question, or at the first one if all are answered.
            int i;
            // Example: answers set, set, null gives i = 2; if every answer is set, i ends at size
            // and the check below resets it to 0.
            for (i = 0; i < mQuestions.size(); i++) {
                if (mQuestions.get(i).getAnswer() == null) {
                    break;
                }
            }
            if (i >= mQuestions.size()) {
                i = 0;
            }
            mPager.setCurrentItem(i);
        }
        // Deferred to the message queue because setting the initial page may not reach
        // onPageSelected, so the title and star are refreshed for whatever page the pager holds.
        mPager.post(new Runnable() {
            @Override
            public void run() {
                checkTitle(mPager.getCurrentItem());
                checkSavedQuestion(mPager.getCurrentItem());
            }
        });

        // Loader id 1012 is shared by every loader call here; initLoader reattaches to a fetch
        // started before recreation so its result still reaches onLoadFinished.
        getLoaderManager().initLoader(1012, null, this);

        // On first creation the start time is read, pending ticks are cleared and MSG_START begins
        // the count. Other modes discard a handler left from an earlier speed session so its ticks
        // stop.
        if (mMode == MODE_SPEED) {
            mTimeReceiver = new TimeBroadcastReceiver();
            IntentFilter filter = new IntentFilter(TimeBroadcastReceiver.ACTION_START);
            filter.addAction(TimeBroadcastReceiver.ACTION_STOP);
            getMama().registerReceiver(mTimeReceiver, filter);

            if (sHandler == null) {
                sHandler = new TimeHandler();
            }
            if (savedInstanceState == null) {
                sHandler.setStartTime();
                sHandler.removeAllMessages();
                sHandler.sendEmptyMessage(TimeHandler.MSG_START);
            }
        } else {
            if (sHandler != null) {
                sHandler.removeAllMessages();
                sHandler = null;
            }
        }

        // Both keys are needed: onSaveInstanceState always writes dialogType but writes the dialog
        // flag only when a dialog was showing.
        if (savedInstanceState != null && savedInstanceState.containsKey("dialog")
                && savedInstanceState.getBoolean("dialog") && savedInstanceState.containsKey("dialogType")) {
            mDialogType = savedInstanceState.getInt("dialogType");
            switch (mDialogType) {
                case 0:
                    showGettingQuestionsDialog();
                    break;
                case 1:
                    showTimeDialog();
                    break;
                case 2:
                    showNoQuestionsDialog();
                    break;
                default:
                    break;
            }
        }

        // Replaces any previous LastQuiz row with one for this session; a time left of -1 marks no
        // saved time for setStartTime.
        if (savedInstanceState == null) {
            realm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(LastQuiz.class);

                    LastQuiz lastQuiz = realm.createObject(LastQuiz.class);
                    lastQuiz.setSessionId(mSessionId);
                    lastQuiz.setMode(mMode);
                    lastQuiz.setCategories(mCategories);
                    lastQuiz.setTimeLeft(-1);
                }
            });
        }

        return mView;
    }

    /**
     * Skipped when the activity is gone. Example: position 4 of 20 gives "Question 5 of 20" in
     * classic mode and "Question 5" in sudden death or speed, where the total keeps growing.
     */
    private void checkTitle(int position) {
        if (getMama() == null || getMama().isFinishing()) {
            return;
        }
        CharSequence text;
        if ((mMode == MODE_SUDDEN_DEATH || mMode == MODE_SPEED)) {
            text = TextUtils.concat(getString(R.string.question), " ", String.valueOf(position + 1));
        } else {
            text = TextUtils.concat(getString(R.string.question), " ", String.valueOf(position + 1), " ", getString(R.string.of), " ", String.valueOf(mQuestions.size()));
        }

        getMama().setTitle(text);
    }

    /**
     * The star is filled when a SavedQuestion with this question's id exists; does nothing until
     * the menu has been created.
     */
    private void checkSavedQuestion(int position) {
        if (mSaveItem != null) {
            mSaveItem.setChecked(realm().where(SavedQuestion.class).equalTo("id", mQuestions.get(position).getId()).findFirst() != null);
            mSaveItem.setIcon(mSaveItem.isChecked() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mDialog != null && mDialog.isShowing()) {
            outState.putBoolean("dialog", true);
        }
        outState.putInt("dialogType", mDialogType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_question, menu);
        // The save action is taken to be the first item of the menu.
        mSaveItem = menu.getItem(0);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (mPager == null || mPager.getAdapter() == null) {
                return true;
            }

            item.setChecked(!item.isChecked());                                                                                     // Pre-check visually for better UX.
            item.setIcon(item.isChecked() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);

            // Only the key crosses into the async transaction, since a Realm object from the UI
            // thread cannot be used on the transaction's background thread.
            final String key = mAdapter.getQuestionFragment(mPager.getCurrentItem()).getQuestion().getPrimaryKey();
            realm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Question question = realm.where(Question.class).equalTo("primaryKey", key).findFirst();
                    if (question == null) {
                        return;
                    }

                    SavedQuestion savedQuestion = realm.where(SavedQuestion.class).equalTo("id", question.getId()).findFirst();
                    // The item's checked state has already been toggled above, so checked means
                    // save and unchecked means remove. The saved copy gets a fresh primary key so
                    // it does not overwrite the session row, and session id -1 so no session query
                    // such as mQuestions matches it.
                    if (item.isChecked() && savedQuestion == null) {
                        SavedQuestion newSavedQuestion = realm.createObject(SavedQuestion.class, question.getId());
                        Question questionCopy = realm.copyFromRealm(question, 3);
                        questionCopy.setPrimaryKey(StringHelper.generateId());
                        questionCopy.setSessionId(-1);
                        newSavedQuestion.setQuestion(realm.copyToRealmOrUpdate(questionCopy));
                    } else if (!item.isChecked() && savedQuestion != null) {
                        savedQuestion.deleteFromRealm();
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // A snackbar confirms saving only; removing a star is silent.
                    if (item.isChecked()) {
                        SnackbarHelper.make(getMama(), mView, getString(R.string.question_saved), Snackbar.LENGTH_SHORT, R.color.colorAccent);
                    }
                }
            });
        } else if (item.getItemId() == R.id.action_share) {
            if (mPager == null || mPager.getAdapter() == null) {
                return true;
            }

            IntentHelper.shareText(getMama(), mAdapter.getQuestionFragment(mPager.getCurrentItem()).getQuestion().getShareContent(getMama()));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        if (mTimeReceiver != null && getMama() != null) {
            getMama().unregisterReceiver(mTimeReceiver);
            mTimeReceiver = null;
        }
        dismissDialog();
        super.onDestroyView();
    }

    /**
     * Moves within the loaded pages; on the last page it fetches the next batch instead.
     */
    public void nextScreen() {
        if (mPager.getCurrentItem() < mPager.getAdapter().getCount() - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else {
            loadNextPart();
        }
    }

    /**
     * Adds 15 seconds to the countdown; outside speed mode sHandler is null and nothing happens.
     */
    public void addTime() {
        if (sHandler != null) {
            sHandler.sendEmptyMessage(TimeHandler.MSG_ADD_TIME);
        }
    }

    /**
     * Returns without fetching when offline, with NetworkHelper told to alert. The loader is
     * destroyed before restarting so the new bundle is used, and MSG_PAUSE freezes the clock while
     * the dialog is shown.
     */
    private void loadNextPart() {
        if (!NetworkHelper.isOnline(getMama(), NetworkHelper.ALERT)) {
            return;
        }

        getLoaderManager().destroyLoader(1012);
        Bundle bundle = new Bundle();
        // The session keeps the chosen ids of all groups in one list; category ids are unique across
        // the groups, so the list serves as the filter of each.
        bundle.putString("categoriesNursing", mCategories);
        bundle.putString("categoriesHesi", mCategories);
        bundle.putString("categoriesTeas", mCategories);
        // Batch size of 20, the same number onCreateLoader divides by to compute the page.
        bundle.putString("number", String.valueOf(20));
        bundle.putInt("mode", mMode);
        getLoaderManager().restartLoader(1012, bundle, this).forceLoad();
        showGettingQuestionsDialog();
        if (sHandler != null) {
            sHandler.sendEmptyMessage(TimeHandler.MSG_PAUSE);
        }
    }

    @Override
    public Loader<Object> onCreateLoader(final int id, final Bundle args) {
        if (id == 1012) {
            return new GetQuestionsLoader(getContext(),
                    (args != null && args.containsKey("categoriesNursing")) ? args.getString("categoriesNursing") : "",
                    (args != null && args.containsKey("categoriesHesi")) ? args.getString("categoriesHesi") : "",
                    (args != null && args.containsKey("categoriesTeas")) ? args.getString("categoriesTeas") : "",
                    (args != null && args.containsKey("number")) ? args.getString("number") : "",
                    (args != null && args.containsKey("mode")) ? args.getInt("mode") : MODE_CLASSIC_GAME,
                    (mQuestions.size() / 20) + 1, mSessionId);
        } else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, final Object data) {
        // Results arriving after the fragment is detached are ignored. Destroying the loader keeps
        // the same result from being delivered again.
        if (!isAdded()) {
            return;
        }
        getLoaderManager().destroyLoader(1012);
        dismissDialog();

        if (data != null) {
            // A String result is treated as the end of the question pool, and null as an unknown
            // error.
            if (data instanceof String) {
                showNoQuestionsDialog();
            } else if (mAdapter != null && mPager != null) {
                mAdapter.notifyDataSetChanged();
                // Posted so the pager has seen the new count before nextScreen moves to the first
                // new page; MSG_CONTINUE then resumes the clock, and its first tick subtracts a
                // second at once.
                mPager.post(new Runnable() {
                    @Override
                    public void run() {
                        nextScreen();
                        if (sHandler != null) {
                            sHandler.sendEmptyMessage(TimeHandler.MSG_CONTINUE);
                        }
                    }
                });
            }
        } else {
            DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), true, R.string.error, R.string.error_unknown, R.string.ok);
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Only speed mode keeps time; the remaining milliseconds go into the LastQuiz row in a
     * synchronous transaction.
     */
    public void saveTime() {
        if (mMode != MODE_SPEED) {
            return;
        }

        LastQuiz lastQuiz = realm().where(LastQuiz.class).findFirst();
        if (lastQuiz == null || sHandler == null) {
            return;
        }
        realm().beginTransaction();
        lastQuiz.setTimeLeft(sHandler.getTimeLeft());
        realm().commitTransaction();
    }

    /**
     * Each show method calls dismissDialog before setting mDialogType, because dismissDialog
     * resets the type to -1.
     */
    private void showGettingQuestionsDialog() {
        dismissDialog();
        mDialogType = 0;
        mDialog = DialogHelper.INSTANCE.getProgressDialog(getMama(), R.string.getting_questions);
        mDialog.show();
    }

    private void showTimeDialog() {
        // The subtitle is forced to zero, since the last tick broadcast carried a positive time.
        getMama().getToolbarLayout().setSubtitle(TextUtils.concat(getString(R.string.time_left), ": ", DateTimeHelper.getTime(0L)).toString());
        dismissDialog();
        mDialogType = 1;
        mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), false, R.string.time_over, 0, R.string.finish, new DialogHelper.OnActionListener() {
            @Override
            public void onPositive(@Nullable Object result) {
                FragmentHelper.replaceFragment(getActivity(), QuizReviewFragment.newInstance(mMode, mSessionId));
            }
        });
    }

    private void showNoQuestionsDialog() {
        dismissDialog();
        mDialogType = 2;
        mDialog = DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), false, R.string.warning, R.string.no_more_questions, R.string.finish, new DialogHelper.OnActionListener() {
            @Override
            public void onPositive(@Nullable Object result) {
                FragmentHelper.replaceFragment(getActivity(), QuizReviewFragment.newInstance(mMode, mSessionId));
            }
        });
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialogType = -1;
    }

    /**
     * ACTION_START carries the remaining milliseconds in "time" for the subtitle; ACTION_STOP
     * opens the time-over dialog.
     */
    private class TimeBroadcastReceiver extends BroadcastReceiver {
        public static final String ACTION_START = "ACTION_START";
        public static final String ACTION_STOP = "ACTION_STOP";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_START)) {
                getMama().getToolbarLayout().setSubtitle(TextUtils.concat(getString(R.string.time_left), ": ",
                        DateTimeHelper.getTime(intent.getLongExtra("time", 0L))).toString());
            } else if (intent.getAction().equals(ACTION_STOP)) {
                showTimeDialog();
            }
        }
    }

    /**
     * MSG_START loads startTime; each MSG_CONTINUE subtracts 1000 and schedules itself one second
     * later, broadcasting the time left, until zero stops the chain and broadcasts ACTION_STOP.
     * MSG_PAUSE drops the pending tick, freezing the count until MSG_CONTINUE is sent. Example:
     * 105000 is broadcast, then 104000 a second later, and so on down to 0.
     */
    private static class TimeHandler extends Handler {

        private static final int MSG_START = 0;
        private static final int MSG_CONTINUE = 1;
        private static final int MSG_PAUSE = 2;
        static final int MSG_ADD_TIME = 3;
        private long startTime;
        private long timeLeft;

        long getTimeLeft() {
            return timeLeft;
        }

        public void setStartTime() {
            // A static class has no fragment Realm, so it opens and closes its own default
            // instance.
            Realm realm = Realm.getDefaultInstance();
            LastQuiz lastQuiz = realm.where(LastQuiz.class).findFirst();
            // Resume the saved time if there is one, otherwise start with 105 seconds.
            startTime  = ((lastQuiz != null) && (lastQuiz.getTimeLeft() > -1)) ? lastQuiz.getTimeLeft() : (7 * 15 * 1000);
            realm.close();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_START || msg.what == MSG_CONTINUE) {
                timeLeft = (msg.what == MSG_START) ? startTime : (timeLeft - 1000);
                if (timeLeft <= 0) {
                    timeLeft = 0;
                    removeAllMessages();
                    Intent intent = new Intent(TimeBroadcastReceiver.ACTION_STOP);
                    AcademyApp.getContext().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent(TimeBroadcastReceiver.ACTION_START);
                    intent.putExtra("time", timeLeft);
                    AcademyApp.getContext().sendBroadcast(intent);
                    sendEmptyMessageDelayed(MSG_CONTINUE, 1000);
                }
            } else if (msg.what == MSG_PAUSE) {
                removeMessages(MSG_CONTINUE);
            } else if (msg.what == MSG_ADD_TIME) {
                // Adds time without scheduling a tick: with 3000 left this gives 18000, and the
                // next tick shows 17000.
                timeLeft += (15 * 1000);
            }
        }

        /**
         * Clears only the tick messages; pending pause or add-time messages are left queued.
         */
        void removeAllMessages() {
            removeMessages(MSG_START);
            removeMessages(MSG_CONTINUE);
        }
    }
}
