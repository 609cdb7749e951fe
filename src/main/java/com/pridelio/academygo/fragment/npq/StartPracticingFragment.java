/*
 * Shows the practice menu: four quiz-mode buttons, premium gating for sudden death and free play,
 * and a continue/discard panel for an unfinished quiz stored in Realm. Starting a mode first
 * discards any stored quiz, archiving its answered questions as a Quiz record. It then runs loader
 * 1011 with category and count arguments. When the loader delivers, onLoadFinished either shows an
 * error dialog or replaces this fragment with PracticingFragment for the returned session. The
 * mode buttons are disabled while a fetch is pending and re-enabled when the result arrives.
 */
package com.pridelio.academygo.fragment.npq;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pridelio.academygo.R;
import com.pridelio.academygo.flow.npq.NpqFreePlayDialog;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.NetworkHelper;
import com.pridelio.academygo.loader.GetQuestionsLoader;
import com.pridelio.academygo.model.npq.LastQuiz;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.academygo.model.npq.Quiz;

import io.realm.Realm;
import io.realm.RealmResults;

public class StartPracticingFragment extends BaseFragment
        implements LoaderManager.LoaderCallbacks<Object> {

    /**
     * Mode codes are passed to the loader through the "mode" argument and on to
     * PracticingFragment; MODE_CLASSIC_GAME is also the fallback when the arguments lack a mode.
     */
    public static final int MODE_CLASSIC_GAME = 0;
    public static final int MODE_SUDDEN_DEATH = 1;
    public static final int MODE_SPEED = 2;
    public static final int MODE_FREE_PLAY = 3;

    private LinearLayout mContinueLayout;
    private LinearLayout mClassic;
    private LinearLayout mSudden;
    private LinearLayout mSpeed;
    private LinearLayout mFree;
    private MaterialDialog mProgress;
    /**
     * Written inside the background transaction and read in its success callback; holds how many
     * questions of the stored quiz still have no answer.
     */
    private long mLastQuizCount;
    /**
     * Null until setHeightToButton first computes it; after that the cached value is reused for
     * every button in this instance.
     */
    private Integer mButtonHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setAppBar(R.string.start_practicing, true, 2);
        View v = inflater.inflate(R.layout.fragment_start_practicing, null);

        mContinueLayout = v.findViewById(R.id.continue_layout);
        mClassic = v.findViewById(R.id.classic);
        mSudden = v.findViewById(R.id.sudden_death);
        mSpeed = v.findViewById(R.id.speed);
        mFree = v.findViewById(R.id.free_play);

        // Must run after mFree and mSudden are found, since it walks their children. Only the
        // children are disabled, so the containers still take taps and can show the premium
        // dialog.
        lockButtons();

        mClassic.setOnClickListener(view -> {
            discardLastQuiz();
            getQuestions(MODE_CLASSIC_GAME, null, null, null, null);
        });

        mSudden.setOnClickListener(view -> {
            // Non-subscribers get a dialog whose positive button starts the purchase flow; the
            // negative button only closes it.
            if (getMama().isNpqSubscribed()) {
                discardLastQuiz();
                getQuestions(MODE_SUDDEN_DEATH, null, null, null, null);
            } else {
                DialogHelper.INSTANCE
                        .showDialogWithActionButtons(
                                getActivity(), true, 0,
                                R.string.npq_available_to_premium,
                                R.string.start_free_trial, R.string.no_thanks,
                                new DialogHelper.OnActionListener() {
                                    @Override
                                    public void onPositive(Object object) {
                                        getMama().purchaseFullAccess();
                                    }
                                }
                        );
            }
        });

        mSpeed.setOnClickListener(view -> {
            discardLastQuiz();
            getQuestions(MODE_SPEED, null, null, null, null);
        });

        mFree.setOnClickListener(view -> {
            if (getMama().isNpqSubscribed()) {
                // The free-play dialog collects category selections and a question count, and its
                // listener passes them straight into getQuestions.
                NpqFreePlayDialog dialog = new NpqFreePlayDialog();
                dialog.setOnStartListener(new NpqFreePlayDialog.OnStartListener() {
                    @Override
                    public void onStart(String nursing, String hesi, String teas, String number) {
                        discardLastQuiz();
                        getQuestions(MODE_FREE_PLAY, nursing, hesi, teas, number);
                    }
                });
                dialog.show(getChildFragmentManager(), NpqFreePlayDialog.class.getSimpleName());
            } else {
                DialogHelper.INSTANCE
                        .showDialogWithActionButtons(
                                getActivity(), true, 0,
                                R.string.npq_available_to_premium,
                                R.string.start_free_trial, R.string.no_thanks,
                                new DialogHelper.OnActionListener() {
                                    @Override
                                    public void onPositive(Object object) {
                                        getMama().purchaseFullAccess();
                                    }
                                }
                        );
            }
        });

        // The discard and continue handlers are wired only when a LastQuiz row exists. Even then
        // the panel stays hidden until the background count finds at least one unanswered
        // question.
        LastQuiz lastQuiz = realm().where(LastQuiz.class).findFirst();
        if (lastQuiz != null) {
            realm().executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Queried again here because Realm objects are tied to the thread of their
                    // Realm instance, and this block runs on the transaction's own background
                    // instance.
                    LastQuiz lastQuiz = realm.where(LastQuiz.class).findFirst();
                    mLastQuizCount = realm.where(Question.class)
                            .equalTo("sessionId", lastQuiz.getSessionId())
                            .isNull("answer").count();
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is detached, when its views
                    // should no longer be touched.
                    if (!isAdded()) return;

                    if (mLastQuizCount > 0) {
                        mContinueLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            v.findViewById(R.id.discard_quiz).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            discardLastQuiz();
                        }
                    }
            );

            v.findViewById(R.id.continue_quiz).setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    continueLastQuiz();
                }
            });
        }

        // If no loader 1011 exists, onCreateLoader builds one from null arguments: empty
        // categories, empty count and classic mode. If one survived recreation, its result is
        // delivered to this fragment again.
        getLoaderManager().initLoader(1011, null, this);

        addLessonCollapseObserver(v, 0);

        return v;
    }

    /**
     * Returns early, with the helper's network alert, when offline, leaving the buttons enabled.
     * Null arguments become empty strings and the count defaults to "20". For example, a classic
     * tap sends ("", "", "", "20", mode 0).
     */
    final void getQuestions(int mode, String categoriesNursing, String categoriesHesi,
                            String categoriesTeas, String number) {
        if (!NetworkHelper.isOnline(getContext(), NetworkHelper.ALERT)) return;

        enableButtons(false);

        if (categoriesNursing == null) categoriesNursing = "";
        if (categoriesHesi == null) categoriesHesi = "";
        if (categoriesTeas == null) categoriesTeas = "";
        if (number == null) number = String.valueOf(20);

        // Destroying and then restarting under the same id drops any earlier request, and
        // forceLoad on the returned loader begins the fetch with the new arguments.
        getLoaderManager().destroyLoader(1011);
        Bundle args = new Bundle();
        args.putString("categoriesNursing", categoriesNursing);
        args.putString("categoriesHesi", categoriesHesi);
        args.putString("categoriesTeas", categoriesTeas);
        args.putString("number", number);
        args.putInt("mode", mode);
        getLoaderManager().restartLoader(1011, args, this).forceLoad();
        // Dismissed either in onLoadFinished or in onDestroyView, whichever comes first.
        mProgress = DialogHelper.INSTANCE.getProgressDialog(getMama(), R.string.getting_questions);
        mProgress.show();
    }

    private void enableButtons(boolean enable) {
        mClassic.setEnabled(enable);
        mSudden.setEnabled(enable);
        mSpeed.setEnabled(enable);
        mFree.setEnabled(enable);
    }

    /**
     * Builds "<space>\n" plus the free-play label, then swaps the leading space, span 0..1, for an
     * ImageSpan icon. The icon is black for subscribers and grey otherwise; appendIcon tints it
     * white.
     */
    private Spannable setFreePlayText(boolean appendIcon) {
        Spannable span = new SpannableString(" \n" + getString(R.string.free_play));
        Drawable bg = ContextCompat.getDrawable(getMama(), getMama().isNpqSubscribed()
                ? R.drawable.ic_mode_free_padding_black_24dp :
                R.drawable.ic_mode_free_padding_grey_24dp);
        if (bg != null && appendIcon) {
            bg.setColorFilter(ContextCompat.getColor(getMama(), android.R.color.white),
                    PorterDuff.Mode.SRC_IN);
        }
        bg.setBounds(0, 0, bg.getIntrinsicWidth(), bg.getIntrinsicHeight());
        span.setSpan(new ImageSpan(bg), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * Height is screen width divided by 2 in portrait or 4 in landscape, minus 24dp. For example,
     * a 1080px-wide portrait screen where dpToPx(24) gives 72 yields 540 - 72 = 468px.
     */
    private void setHeightToButton(View button) {
        if (mButtonHeight == null) {
            mButtonHeight = DisplayHelper.getScreenWidth()
                    / (DisplayHelper.isOrientationPortrait(getMama()) ? 2 : 4)
                    - DisplayHelper.dpToPx(getMama(), 24);
        }
        ViewGroup.LayoutParams lp = button.getLayoutParams();
        lp.height = mButtonHeight;
        button.setLayoutParams(lp);
    }

    @Override
    public void onDestroyView() {
        // Closes a progress dialog still showing when the view goes away, so it does not outlive
        // the view hierarchy.
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Each key is checked on its own, so missing keys fall back to empty strings and classic
        // mode. Any other id yields null.
        if (id == 1011) {
            String categoriesNursing = args != null && args.containsKey("categoriesNursing") ?
                    args.getString("categoriesNursing") : "";
            String categoriesHesi = args != null && args.containsKey("categoriesHesi") ?
                    args.getString("categoriesHesi") : "";
            String categoriesTeas = args != null && args.containsKey("categoriesTeas") ?
                    args.getString("categoriesTeas") : "";
            String number = args != null && args.containsKey("number") ?
                    args.getString("number") : "";
            int mode = args != null && args.containsKey("mode") ?
                    args.getInt("mode") : MODE_CLASSIC_GAME;
            return new GetQuestionsLoader(getContext(), categoriesNursing, categoriesHesi,
                    categoriesTeas, number, mode);
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object object) {
        // Results that arrive while the fragment is detached are dropped without touching views.
        if (!isAdded()) return;
        enableButtons(true);
        // Destroying the loader keeps the initLoader call in onCreateView from redelivering this
        // finished result when the view is rebuilt.
        getLoaderManager().destroyLoader(1011);
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        if (object != null) {
            // An Integer result means no questions were found and null means an unknown error.
            // Otherwise the result is cast to Object[] in the order {sessionId as Long, mode as
            // Integer, categories as String}, and any other order or type fails at these casts.
            if (object instanceof Integer) {
                DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), true,
                        R.string.error, R.string.no_questions_found, R.string.ok);
            } else {
                Object[] response = (Object[]) object;
                long sessionId = (long) response[0];
                int mode = (int) response[1];
                String categories = (String) response[2];
                FragmentHelper.replaceFragment(getMama(),
                        PracticingFragment.newInstance(mode, sessionId, categories));
            }
        } else {
            DialogHelper.INSTANCE.showDialogWithActionButtons(getMama(), true,
                    R.string.error, R.string.error_unknown, R.string.ok);
        }
    }

    /**
     * No loader data is kept in fields, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

    /**
     * One background transaction settles the stored quiz. Answered questions are kept and
     * summarised in a Quiz row, unanswered ones are deleted, and all LastQuiz rows are removed.
     * For example, 7 answered (5 correct) and 13 unanswered give a Quiz with correct 5 and total
     * 7, and 13 deletions.
     */
    final void discardLastQuiz() {
        realm().executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                LastQuiz lastQuiz = realm.where(LastQuiz.class).findFirst();
                if (lastQuiz == null) return;
                long sessionId = lastQuiz.getSessionId();
                RealmResults<Question> questionsAnswered = realm.where(Question.class)
                        .equalTo("sessionId", sessionId)
                        .isNotNull("answer")
                        .findAll();
                int correct = 0;
                for (Question q : questionsAnswered) {
                    if (q.getAnswer().isCorrect()) {
                        correct++;
                    }
                }
                // Sessions with no answers produce no 0/0 record. The existence check stops
                // createObject from failing on a sessionId that already has a Quiz, since it is
                // passed as the primary key.
                if (questionsAnswered.size() > 0 &&
                        realm.where(Quiz.class)
                                .equalTo("sessionId", sessionId)
                                .findFirst() == null) {
                    Quiz quiz = realm.createObject(Quiz.class, sessionId);
                    quiz.setCorrect(correct);
                    quiz.setTotal(questionsAnswered.size());
                    quiz.setMode(lastQuiz.getMode());
                    quiz.setDate(System.currentTimeMillis());
                    quiz.setDeleted(false);
                }

                RealmResults<Question> questionsUnAnswered = realm.where(Question.class)
                        .equalTo("sessionId", sessionId)
                        .isNull("answer")
                        .findAll();
                if (questionsUnAnswered.size() > 0) {
                    questionsUnAnswered.deleteAllFromRealm();
                }

                // Clears every LastQuiz row, not only the one read above.
                realm.delete(LastQuiz.class);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                // Hides the panel only while the fragment is still attached.
                if (!isAdded()) return;
                mContinueLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the stored quiz on the UI thread's Realm and reopens PracticingFragment with its saved
     * mode, session and categories; does nothing when no quiz is stored.
     */
    private void continueLastQuiz() {
        LastQuiz lastQuiz = realm().where(LastQuiz.class).findFirst();
        if (lastQuiz == null) return;
        FragmentHelper.replaceFragment(getMama(),
                PracticingFragment.newInstance(lastQuiz.getMode(), lastQuiz.getSessionId(),
                        lastQuiz.getCategories()));
    }

    /**
     * Enables the children of the free-play and sudden-death buttons only for subscribers, so
     * locked modes look disabled while their containers still respond to taps.
     */
    private void lockButtons() {
        boolean isPremium = getMama().isNpqSubscribed();
        for (int i = 0, n = mFree.getChildCount(); i < n; i++) {
            mFree.getChildAt(i).setEnabled(isPremium);
        }
        for (int i = 0, n = mSudden.getChildCount(); i < n; i++) {
            mSudden.getChildAt(i).setEnabled(isPremium);
        }
    }
}
