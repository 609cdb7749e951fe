/*
 * Shows one practice question, loaded from Realm by the primary key passed in its arguments, as a
 * list of radio buttons or check boxes built from the question's options, each with optional
 * rationale text. On submit, or at once when an answer is already stored or the mode is -3,
 * showAnswer marks every option with an icon and shows the result. It saves a new Answer the first
 * time and then either moves on by itself after a delay in speed mode or shows rationales,
 * feedback thumbs and a next/finish button. Navigation, timing and lesson state come from the
 * current fragment, cast to PracticingFragment. UI-thread writes go through mRealm, which stays
 * open from onCreate to onDestroy. A negative position turns on an options menu for saving and
 * sharing the question.
 */
package com.pridelio.academygo.fragment.npq;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.helper.CalculationHelper;
import com.pridelio.academygo.helper.DialogHelper;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.IntentHelper;
import com.pridelio.academygo.helper.SnackbarHelper;
import com.pridelio.academygo.helper.StringHelper;
import com.pridelio.academygo.model.RealmString;
import com.pridelio.academygo.model.npq.Answer;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.academygo.model.npq.QuestionOption;
import com.pridelio.academygo.model.npq.SavedQuestion;
import com.pridelio.academygo.view.GradeProgressBar;
import com.pridelio.academygo.view.font.FontEnum;
import com.pridelio.academygo.view.font.FontTextView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class QuestionFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARGUMENT_POSITION = "com.pridelio.academygo.fragment.npq.QuestionFragment.ARGUMENT_POSITION";
    private static final String ARGUMENT_IS_LAST = "com.pridelio.academygo.fragment.npq.QuestionFragment.ARGUMENT_IS_LAST";
    private static final String ARGUMENT_QUESTION_KEY = "com.pridelio.academygo.fragment.npq.QuestionFragment.ARGUMENT_QUESTION_KEY";
    private static final String ARGUMENT_MODE = "com.pridelio.academygo.fragment.npq.QuestionFragment.ARGUMENT_MODE";

    /**
     * Opened in onCreate and closed in onDestroy; mQuestion and its Answer are managed objects of
     * this instance, so they can only be read while it is open.
     */
    private Realm mRealm;
    /**
     * Index of this page in the pager, compared with the pager's current item; -1 sets the
     * question title and hides submit after restore, and any negative value turns on the options
     * menu.
     */
    private int mPosition;
    private boolean mIsLast;
    /**
     * Compared with PracticingFragment's mode constants and with -3 and -2, which the comments
     * below treat as readonly and review.
     */
    private int mMode;

    private View mView;
    private Question mQuestion;
    /**
     * One button per option in layout order; each tag holds the raw option text, which is the key
     * used for grading and for stored answers.
     */
    private List<CompoundButton> mButtons;
    /**
     * Holds only options that have a rationale; when it is empty, showAnswer shows the shared
     * rationale layout instead.
     */
    private List<FontTextView> mRationalies;
    private TextView mResult;
    private TextView mSubmit;
    private View mRationaleLayout;
    private View mFeedbackLayout;
    private CheckBox mThumbUp;
    private CheckBox mThumbDown;

    /**
     * Set in onCreateOptionsMenu and null until then, which is why checkSavedQuestion tests it
     * first.
     */
    private MenuItem mSaveItem;

    public Question getQuestion() {
        return mQuestion;
    }

    /**
     * questionId must be the Question's primary key, because onCreate matches it against the
     * "primaryKey" field. It is stored with putSerializable and read back with getString, which
     * works because a String is serializable.
     */
    public static QuestionFragment newInstance(int position, boolean isLast, String questionId, int mode) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_POSITION, position);
        arguments.putBoolean(ARGUMENT_IS_LAST, isLast);
        arguments.putSerializable(ARGUMENT_QUESTION_KEY, questionId);
        arguments.putInt(ARGUMENT_MODE, mode);

        QuestionFragment fragment = new QuestionFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private View mUpgradeLayout;
    private View mUpgradeBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each getDefaultInstance call must be matched by a close, which onDestroy does.
        mRealm = Realm.getDefaultInstance();

        mPosition = getArguments().getInt(ARGUMENT_POSITION, 0);
        mIsLast = getArguments().getBoolean(ARGUMENT_IS_LAST);
        // findFirst gives null when nothing matches, and the view code uses mQuestion without a
        // null check, so the key must name a stored question.
        mQuestion = mRealm.where(Question.class).equalTo("primaryKey", getArguments().getString(ARGUMENT_QUESTION_KEY)).findFirst();
        mMode = getArguments().getInt(ARGUMENT_MODE);
    }

    @Override
    public void onDestroy() {
        // The isClosed test skips close when this instance was already closed.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_question, null);

        // if review mode change title
        if (mPosition == -1) {
            getActivity().setTitle(R.string.question);
        }

        // if can have options menu check saved state
        if (mPosition < 0) {
            setHasOptionsMenu(true);
            mView.post(new Runnable() {
                @Override
                public void run() {
                    checkSavedQuestion();
                }
            });
        }

        mUpgradeLayout = mView.findViewById(R.id.upgrade_layout);
        mUpgradeBtn = mView.findViewById(R.id.upgrade);
        // Saves elapsed time on PracticingFragment when it is the current fragment, then starts
        // the purchase on a later frame.
        mUpgradeBtn.setOnClickListener((view -> {
            Fragment fragment = FragmentHelper.getCurrentFragment(getActivity());

            if (fragment instanceof PracticingFragment) {
                ((PracticingFragment) fragment).saveTime();
            }

            view.post(() -> {
                ((MainActivity) getActivity()).purchaseFullAccess();
            });
        }));

        TextView title = mView.findViewById(R.id.question);
        title.setText(Html.fromHtml(mQuestion.getQuestion()));

        // The image view is hidden when the URL is null or empty; otherwise Glide loads it.
        if (mQuestion.getQuestionImageUrl() == null || mQuestion.getQuestionImageUrl().isEmpty()) {
            mView.findViewById(R.id.question_image).setVisibility(View.GONE);
        } else {
            Glide.with(getActivity()).load(mQuestion.getQuestionImageUrl()).into((ImageView) mView.findViewById(R.id.question_image));
        }

        LinearLayout answerLayout = mView.findViewById(R.id.answer_layout);
        // Creates mButtons and mRationalies, so it must run before the submit listener, the
        // restore loop or showAnswer use them.
        addAnswers(answerLayout);

        // add category names
        Realm realm = Realm.getDefaultInstance();
        CategoryStat category;

        // Each of the four category rows follows the same rule: if no CategoryStat has the
        // question's id for that category, the row is hidden; otherwise it reads "label:
        // <b>name</b>".
        category = realm.where(CategoryStat.class).equalTo("id", mQuestion.getNclexCategoryId()).findFirst();
        if (category != null) {
            TextView textView = mView.findViewById(R.id.nclex_category);
            textView.setText(Html.fromHtml(getString(R.string.nclex_category) + ": <b>" + category.getName() + "</b>"));
        } else {
            mView.findViewById(R.id.nclex_category).setVisibility(View.GONE);
        }

        category = realm.where(CategoryStat.class).equalTo("id", mQuestion.getNursingCategoryId()).findFirst();
        if (category != null) {
            TextView textView = mView.findViewById(R.id.nursing_category);
            textView.setText(Html.fromHtml(getString(R.string.nursing_category) + ": <b>" + category.getName() + "</b>"));
        } else {
            mView.findViewById(R.id.nursing_category).setVisibility(View.GONE);
        }

        category = realm.where(CategoryStat.class).equalTo("id", mQuestion.getHesiCategoryId()).findFirst();
        if (category != null) {
            TextView textView = mView.findViewById(R.id.hesi_category);
            textView.setText(Html.fromHtml(getString(R.string.hesi_category) + ": <b>" + category.getName() + "</b>"));
        } else {
            mView.findViewById(R.id.hesi_category).setVisibility(View.GONE);
        }

        category = realm.where(CategoryStat.class).equalTo("id", mQuestion.getTeasCategoryId()).findFirst();
        if (category != null) {
            TextView textView = mView.findViewById(R.id.teas_category);
            textView.setText(Html.fromHtml(getString(R.string.teas_category) + ": <b>" + category.getName() + "</b>"));
        } else {
            mView.findViewById(R.id.teas_category).setVisibility(View.GONE);
        }
        realm.close();

        mSubmit = mView.findViewById(R.id.submit);
        // Needs at least one checked option, otherwise a warning dialog is shown. In speed mode,
        // addTime runs only when showAnswer reports a correct answer.
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = false;
                for (CompoundButton button : mButtons) {
                    if (button.isChecked()) {
                        checked = true;
                        break;
                    }
                }
                if (!checked) {
                    DialogHelper.INSTANCE.showDialogWithActionButtons(getContext(), true, R.string.warning, R.string.select_an_option, R.string.ok);
                } else {
                    // Outside speed mode, showAnswer replaces this listener, and in speed mode it
                    // hides the button, so this listener handles only the first submit.
                    if (showAnswer()) {
                        if (mMode == PracticingFragment.MODE_SPEED) {
                            addTime();
                        }
                    }
                }
            }
        });

        mResult = mView.findViewById(R.id.result);
        mRationaleLayout = mView.findViewById(R.id.rationale_layout);
        TextView rationale = mView.findViewById(R.id.rationale);
        ImageView rationaleImage = mView.findViewById(R.id.rationale_image);
        TextView rationaleImageRef = mView.findViewById(R.id.rationale_image_ref);
        TextView contents = mView.findViewById(R.id.references);

        // Rationale text, image and image reference are filled only for subscribers; otherwise
        // those views keep their layout content.
        if (((MainActivity) getActivity()).isNpqSubscribed()) {
            rationale.setText(Html.fromHtml(mQuestion.getRationale()));

            if (mQuestion.getRationaleImageUrl() == null || mQuestion.getRationaleImageUrl().isEmpty()) {
                rationaleImage.setVisibility(View.GONE);
            } else {
                Glide.with(getActivity()).load(mQuestion.getRationaleImageUrl()).into(rationaleImage);
            }

            if (mQuestion.getRationaleImageReference() == null || mQuestion.getRationaleImageReference().isEmpty()) {
                rationaleImageRef.setVisibility(View.GONE);
            } else {
                rationaleImageRef.setText(mQuestion.getRationaleImageReference());
            }
        }

        // references
        if (mQuestion.getRationaleReferenceList().size() > 0) {
            contents.setText(Html.fromHtml("<b>" + getString(R.string.references) + ":</b>"));
            for (RealmString ref : mQuestion.getRationaleReferenceList()) {
                contents.append("\n");
                contents.append(ref.getValue());
            }

            // if references has no content - hide it
            if (!contents.getText().toString().trim().contains("\n")) {
                contents.setVisibility(View.GONE);
            }
        } else {
            contents.setVisibility(View.GONE);
        }

        mFeedbackLayout = mView.findViewById(R.id.feedback);
        TextView feedbackCorrectHeader = mView.findViewById(R.id.question_correct_feedback);
        // The percent is formatted with no decimal places before the label.
        feedbackCorrectHeader.setText(TextUtils.concat(CalculationHelper.getStringFromDouble(mQuestion.getPercentRight(), 0), "% ", getString(R.string.answered_this_correctly)));

        GradeProgressBar feedbackCorrectPercent = mView.findViewById(R.id.percent_correct);
        // Rounds half up and caps at 100: 72.4 becomes 72.9 and then 72; 99.6 becomes 100.1, which
        // is over 100, so it is 100.
        feedbackCorrectPercent.setProgress(mQuestion.getPercentRight() + 0.5 > 100 ? 100 : (int) (mQuestion.getPercentRight() + 0.5));

        mThumbUp = mView.findViewById(R.id.thumb_up);
        // The check box has already toggled when onClick runs. Checking one thumb unchecks the
        // other, and the write is posted so setFeedbackToAnswer reads the final state of both
        // boxes. The feedback views are shown only after an Answer exists.
        mThumbUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mThumbUp.isChecked()) {
                    mThumbDown.setChecked(false);
                    DialogHelper.INSTANCE.showDialogWithActionButtons(getActivity(), true, getString(R.string.thanks_for_feedback), "", R.string.ok);
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        setFeedbackToAnswer();
                    }
                });
            }
        });

        mThumbDown = mView.findViewById(R.id.thumb_down);
        mThumbDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mThumbDown.isChecked()) {
                    mThumbUp.setChecked(false);
                    // The comment is saved only when the dialog is confirmed, and an empty entry
                    // is stored as null. The posted setFeedbackToAnswer below runs before the
                    // dialog closes and writes -1 without touching the comment.
                    DialogHelper.INSTANCE.showEditableDialog(getActivity(), true, getString(R.string.how_make_question_better), null, R.string.ok, R.string.cancel, 512, false, new DialogHelper.OnActionListener() {
                        @Override
                        public void onPositive(Object object) {
                            mRealm.beginTransaction();
                            mQuestion.getAnswer().setComment(object.toString().isEmpty() ? null : object.toString());
                            mRealm.commitTransaction();

                            DialogHelper.INSTANCE.showDialogWithActionButtons(getActivity(), true, getString(R.string.thanks_for_feedback), "", R.string.ok);
                        }
                    });
                }
                view.post(() -> setFeedbackToAnswer());
            }
        });

        // if readonly or review mode - disable feedback buttons
        if (mMode == -3
                || mMode == -2) {
            mThumbUp.setEnabled(false);
            mThumbDown.setEnabled(false);
        }

        // set answer and open data
        if (mQuestion.getAnswer() != null
                || mMode == -3) {

            // In mode -3 there may be no Answer, so each getAnswer() dereference in this block is
            // guarded by mMode != -3.
            if (mMode != -3
                    && mQuestion.getAnswer().getAnswers() != null) {
                // Restores earlier choices by matching each button's tag against the stored answer
                // strings.
                for (CompoundButton button : mButtons) {
                    for (RealmString answer : mQuestion.getAnswer().getAnswers()) {
                        if (button.getTag().toString().equals(answer.getValue())) {
                            button.setChecked(true);
                            break;
                        }
                    }
                }
            }

            // The question has an Answer or the mode is -3, so this call grades and shows the
            // result but never creates a new Answer.
            showAnswer();

            mView.findViewById(R.id.category_line).setVisibility(View.GONE);

            // readonly mode
            if (mPosition == -1) {
                // Position -1 is display only: submit is removed and the stored feedback (1 or -1)
                // is shown on the thumbs.
                mSubmit.setOnClickListener(null);
                mSubmit.setVisibility(View.GONE);
                if (mMode != -3
                        && mQuestion.getAnswer().getFeedback() == 1) {
                    mThumbUp.setChecked(true);
                } else if (mMode != -3
                        && mQuestion.getAnswer().getFeedback() == -1) {
                    mThumbDown.setChecked(true);
                }
            }
        }

        addLessonCollapseObserver(mView, 0);

        return mView;
    }

    /**
     * Sets bottom padding to startPadding + 72 dp while the lesson panel is expanded and to
     * startPadding when it is collapsed or the value is null; with startPadding 0 that is 72 dp or
     * 0. The observer is bound to the view lifecycle owner, so this must be called once the view
     * exists.
     */
    private void addLessonCollapseObserver(View view, int startPadding) {
        if (getActivity() == null) {
            return;
        }

        ((MainActivity) getActivity())
                .getLessonCollapseLiveData()
                .observe(getViewLifecycleOwner(), expanded -> {
                    // The observer lives as long as the view, which can be detached from the
                    // window when it fires. Padding is then left alone.
                    if (view == null
                            || !view.isAttachedToWindow()) {
                        return;
                    }

                    view.setPadding(
                            view.getPaddingLeft(),
                            view.getPaddingTop(),
                            view.getPaddingRight(),
                            DisplayHelper.dpToPx(getActivity(), expanded != null
                                    && expanded
                                    ? startPadding + 72
                                    : startPadding));
                });
    }

    // feedback values: 1 - thumb up, -1 - thumb down, 0 - none
    private void setFeedbackToAnswer() {
        // Thumb up and no thumb both clear the comment, while thumb down keeps the comment written
        // by the dialog. Needs mQuestion to have an Answer.
        mRealm.beginTransaction();
        if (mThumbUp.isChecked()) {
            mQuestion.getAnswer().setComment(null);
            mQuestion.getAnswer().setFeedback(1);
        } else if (mThumbDown.isChecked()) {
            mQuestion.getAnswer().setFeedback(-1);
        } else {
            mQuestion.getAnswer().setComment(null);
            mQuestion.getAnswer().setFeedback(0);
        }
        mRealm.commitTransaction();
    }

    // disable answers and set icons
    private boolean showAnswer() {
        // set checking icons
        int padding = DisplayHelper.dpToPx(getContext(), 8);

        boolean isCorrect = true;
        for (CompoundButton button : mButtons) {
            button.setEnabled(false);
            if (mQuestion.isOptionCorrect(button.getTag().toString())) {
                if (button.isChecked()) {
                    button.setButtonDrawable(button instanceof RadioButton ? R.drawable.v3_ic_question_correct_32dp : R.drawable.v3_ic_question_correct_cb_32dp);
                } else {
                    // In mode -3 nothing is selected, so unchecked correct options still get the
                    // correct icon; isCorrect still becomes false, but the result is not shown in
                    // this mode.
                    if (mMode == -3) {
                        button.setButtonDrawable(button instanceof RadioButton ? R.drawable.v3_ic_question_correct_32dp : R.drawable.v3_ic_question_correct_cb_32dp);
                    } else {
                        button.setButtonDrawable(button instanceof RadioButton ? R.drawable.v3_ic_question_not_answered_32dp : R.drawable.v3_ic_question_not_answered_cb_32dp);
                    }
                    isCorrect = false;
                }
            } else {
                if (button.isChecked()) {
                    button.setButtonDrawable(button instanceof RadioButton ? R.drawable.v3_ic_question_incorrect_32dp : R.drawable.v3_ic_question_incorrect_cb_32dp);
                    isCorrect = false;
                } else {
                    button.setButtonDrawable(button instanceof RadioButton ? R.drawable.v3_ic_question_empty_32dp : R.drawable.v3_ic_question_empty_cb_32dp);
                }
            }
        }

        // show result if not readonly mode
        if (mMode != -3) {
            mResult.setVisibility(View.VISIBLE);
            if (isCorrect) {
                mResult.setText(R.string.correct);
                mResult.setTextColor(ContextCompat.getColor(getContext(), R.color.npqResultCorrectText));
                mResult.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.npqResultCorrectBackground));
            } else {
                mResult.setText(R.string.incorrect);
                mResult.setTextColor(ContextCompat.getColor(getContext(), R.color.npqResultIncorrectText));
                mResult.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.npqResultIncorrectBackground));
            }

            // An Answer is created only once, holding the correctness and the tags of the checked
            // buttons; later calls leave it unchanged.
            if (mQuestion.getAnswer() == null) {
                mRealm.beginTransaction();
                Answer answer = mRealm.createObject(Answer.class);
                answer.setQuestionId(mQuestion.getId());
                answer.setCorrect(isCorrect);
                for (CompoundButton button : mButtons) {
                    if (button.isChecked()) {
                        answer.addAnswer(button.getTag().toString());
                    }
                }
                mQuestion.setAnswer(answer);
                mQuestion.setStatus(Question.STATUS_ANSWERED);
                mRealm.commitTransaction();
            }
        }

        // Speed mode never shows rationales or feedback. Only while submit is still visible, it
        // hides submit and moves to the next screen 1000 ms later.
        if (mMode == PracticingFragment.MODE_SPEED) {
            // if submit button is displayed (answer is not checked yet) - submit answer and display next screen after a delay
            if (mSubmit.getVisibility() == View.VISIBLE) {
                mSubmit.setVisibility(View.GONE);
                mSubmit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // if fragment is still added and is current page - open next screen
                        if (isAdded() && isCurrentPage()) {
                            nextScreen();
                        }
                    }
                }, 1000);
            }
        } else {
            // display rationales if exist
            if (mRationalies.size() == 0) {
                mRationaleLayout.setVisibility(View.VISIBLE);
            } else {
                for (FontTextView view : mRationalies) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            // readonly mode - no feedback and no submit changes
            if (mMode == -3) {
                return isCorrect;
            }

            mFeedbackLayout.setVisibility(View.VISIBLE);

            // a wrong answer in mode 1, or the last question in the other modes, changes submit to finish and displays review on click
            mSubmit.setText(
                    (!mIsLast
                            || mMode == PracticingFragment.MODE_SUDDEN_DEATH
                            || mMode == PracticingFragment.MODE_SPEED)
                            && (mMode != PracticingFragment.MODE_SUDDEN_DEATH
                            || isCorrect)
                            ? R.string.next_question
                            : R.string.finish);
            mSubmit.setOnClickListener(view -> {
                // The choice rests on the displayed label: finish opens the quiz review for this
                // session; anything else moves to the next screen.
                if (mSubmit.getText().toString().equals(getString(R.string.finish))) {
                    FragmentHelper.replaceFragment(getActivity(), QuizReviewFragment.newInstance(mMode, mQuestion.getSessionId(), isLesson()), R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    nextScreen();
                }
            });
        }

        return isCorrect;
    }

    /**
     * This and the next three helpers cast the current fragment to PracticingFragment, so they
     * need that fragment on top; any other type throws ClassCastException.
     */
    private boolean isLesson() {
        PracticingFragment practicingFragment = (PracticingFragment) FragmentHelper.getCurrentFragment(getActivity());
        return practicingFragment.isLesson();
    }

    private boolean isCurrentPage() {
        PracticingFragment practicingFragment = (PracticingFragment) FragmentHelper.getCurrentFragment(getActivity());
        return mPosition == practicingFragment.getPager().getCurrentItem();
    }

    private void nextScreen() {
        PracticingFragment practicingFragment = (PracticingFragment) FragmentHelper.getCurrentFragment(getActivity());
        practicingFragment.nextScreen();
    }

    private void addTime() {
        PracticingFragment practicingFragment = (PracticingFragment) FragmentHelper.getCurrentFragment(getActivity());
        practicingFragment.addTime();
    }

    /**
     * Returns before creating the lists when there is no context. When the question has no
     * options, it falls back to the plain answer list, which has no rationales.
     */
    private void addAnswers(LinearLayout answerLayout) {
        if (getContext() == null) {
            return;
        }

        mButtons = new ArrayList<>();
        mRationalies = new ArrayList<>();

        if (mQuestion.getOptions() == null
                || mQuestion.getOptions().isEmpty()) {
            for (RealmString answer : mQuestion.getAnswerList()) {
                initAnswerView(answerLayout, answer.getValue(), null);
            }
        } else {
            for (QuestionOption option : mQuestion.getOptions()) {
                initAnswerView(answerLayout, option.getAnswer(), option.getRationale());
            }
        }
    }

    private void initAnswerView(LinearLayout answerLayout, String answerText, String rationaleText) {
        // create button
        CompoundButton cb;
        // A multiple-answer type gets check boxes; every other type gets radio buttons.
        if (mQuestion.getAnswerType() == Question.ANSWER_TYPE_MULTIPLE) {
            cb = new AppCompatCheckBox(getContext());
            cb.setButtonDrawable(R.drawable.v3_btn_cb_question);
        } else {
            cb = new AppCompatRadioButton(getContext());
            cb.setButtonDrawable(R.drawable.v3_btn_radio_question);
        }
        mButtons.add(cb);

        // set button properties
        int padding = DisplayHelper.dpToPx(getContext(), 8);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The side margins are 8 + 4 = 12 dp.
        params.leftMargin = params.rightMargin = padding + padding / 2;
        cb.setLayoutParams(params);
        cb.setTextColor(ContextCompat.getColor(getContext(), R.color.textPrimary));
        cb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_regular));

        cb.setPaddingRelative(padding, padding, 0, padding);

        // set text
        cb.setText(Html.fromHtml(answerText));
        // The raw, unparsed option text is the identity used by isOptionCorrect and by stored
        // answers.
        cb.setTag(answerText);

        // Inserting at childCount - 3 keeps the layout's last three children at the end and puts
        // each new option after the ones before it, so the layout needs at least three children.
        answerLayout.addView(cb, answerLayout.getChildCount() - 3);
        if (rationaleText == null) {
            return;
        }

        // add rationale text if exists to layout
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8 × 6 + 4 = 52 dp on the left sets the rationale in from the button; the right margin is
        // 12 dp and the bottom margin is 8 dp.
        params.leftMargin = padding * 6 + padding / 2;
        params.rightMargin = padding + padding / 2;
        params.bottomMargin = padding;

        FontTextView rationaleView = new FontTextView(getContext());
        rationaleView.setTypeface(rationaleView.getCustomTypeface(getContext(), FontEnum.LATO_REGULAR.name()));
        rationaleView.setLayoutParams(params);

        rationaleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textSecondary));
        rationaleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));

        rationaleView.setText(Html.fromHtml(rationaleText));
        rationaleView.setTag(answerText);
        // Stays hidden until showAnswer makes it visible outside speed mode.
        rationaleView.setVisibility(View.GONE);

        answerLayout.addView(rationaleView, answerLayout.getChildCount() - 3);
        mRationalies.add(rationaleView);
    }

    private void checkSavedQuestion() {
        if (mSaveItem != null) {
            // The star is filled when a SavedQuestion with this question's id exists.
            mSaveItem.setChecked(mRealm.where(SavedQuestion.class).equalTo("id", mQuestion.getId()).findFirst() != null);
            mSaveItem.setIcon(mSaveItem.isChecked() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_question, menu);

        // The first menu item is taken to be the save item.
        mSaveItem = menu.getItem(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (getContext() == null) {
            return super.onOptionsItemSelected(item);
        }

        if (item.getItemId() == R.id.action_save) {
            // The checked state and icon change at once. The transaction then runs on a background
            // Realm, so it looks up the question again by primary key instead of using mQuestion.
            item.setChecked(!item.isChecked());

            item.setIcon(item.isChecked() ? R.drawable.ic_star_white_24dp : R.drawable.ic_star_border_white_24dp);

            String key = mQuestion.getPrimaryKey();
            mRealm.executeTransactionAsync(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Question question = realm.where(Question.class).equalTo("primaryKey", key).findFirst();
                    if (question == null) {
                        return;
                    }
                    SavedQuestion savedQuestion = realm.where(SavedQuestion.class).equalTo("id", question.getId()).findFirst();
                    if (item.isChecked() && savedQuestion == null) {
                        // Saving makes a detached copy (to depth 3) with a new primary key and
                        // session -1, stores it, and links it to a SavedQuestion keyed by the
                        // question id. The existence checks stop a second save or delete from
                        // repeating.
                        SavedQuestion newSavedQuestion = realm.createObject(SavedQuestion.class, question.getId());
                        Question copied = realm.copyFromRealm(question, 3);
                        copied.setPrimaryKey(StringHelper.generateId());
                        copied.setSessionId(-1);
                        newSavedQuestion.setQuestion(realm.copyToRealmOrUpdate(copied));
                    } else if (!item.isChecked() && savedQuestion != null) {
                        savedQuestion.deleteFromRealm();
                    }
                }
            }, new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                    // A snackbar is shown only after a save, not after a removal.
                    if (item.isChecked()) {
                        SnackbarHelper.make(getContext(), mView, getString(R.string.question_saved), Snackbar.LENGTH_SHORT, R.color.colorAccent);
                    }
                }
            });
        } else if (item.getItemId() == R.id.action_share) {
            // Share consumes the event; the save branch falls through to the superclass.
            IntentHelper.shareText(getContext(), mQuestion.getShareContent(getContext()));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
