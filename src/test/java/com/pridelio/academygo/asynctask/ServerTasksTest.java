/*
 * Exercises the app's server loaders and async tasks against a newly signed-up account: NPQ
 * answers sent and the statistics they refresh, a failed upload, the daily lesson time counter and
 * the version check. Loaders run synchronously through loadInBackground and store their results in
 * the default Realm. Each test reads that store through the instance opened in the before hook and
 * closed after it. Answer uploads go through send, which runs SendQuestionsAsyncTask on its own
 * looper thread and waits until the listener reports success.
 */
package com.pridelio.academygo.asynctask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.flow.version.GetVersionInfoServer;
import com.pridelio.academygo.loader.GetQuestionsLoader;
import com.pridelio.academygo.loader.NpqStatsLoader;
import com.pridelio.academygo.loader.SignUpLoader;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.VersionInfo;
import com.pridelio.academygo.model.lessons.TimeCounter;
import com.pridelio.academygo.model.npq.Answer;
import com.pridelio.academygo.model.npq.CategoryStat;
import com.pridelio.academygo.model.npq.GlobalRank;
import com.pridelio.academygo.model.npq.Question;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Answers, statistics, the free-time budget and the version check, for a new user of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ServerTasksTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void signUpNewUser() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        // A unique e-mail on each run gives an account with no answered questions; an empty string
        // is the loader's success result.
        assertEquals("", new SignUpLoader(app, "t" + System.nanoTime() + "@mail.example", "T", "t-pass-1").loadInBackground());
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        realm.close();
    }

    @Test
    public void storedAnswersRefreshTheStats() throws Exception {
        // The stats loader returns a String and stores a GlobalRank, which starts at zero attempts
        // for the new account.
        assertTrue(new NpqStatsLoader(app).loadInBackground() instanceof String);
        assertEquals(0, realm.where(GlobalRank.class).findFirst().getAttempted());

        // The first element of the loader's result is the session id under which it stored the
        // questions.
        Object[] session = (Object[]) new GetQuestionsLoader(app, new ArrayList<>(Arrays.asList("1", "6"))).loadInBackground();
        realm.beginTransaction();
        // as QuestionFragment stores the answers: question 1 (nursing 11) right, 6 (nursing 12) wrong
        for (Question question : realm.where(Question.class).equalTo("sessionId", (Long) session[0]).findAll()) {
            Answer answer = realm.createObject(Answer.class);
            answer.setQuestionId(question.getId());
            // With one of the two questions right, the refreshed rank reads 2 attempted, 1 correct
            // and 50 percent.
            answer.setCorrect(question.getId() == 1);
            question.setAnswer(answer);
            question.setStatus(Question.STATUS_ANSWERED);
        }
        realm.commitTransaction();
        send();

        GlobalRank rank = realm.where(GlobalRank.class).findFirst();
        assertEquals(Arrays.asList(2, 1, 50), Arrays.asList(rank.getAttempted(), rank.getCorrect(), rank.getPercent()));
        // The refresh replaces the rank row; it does not add a second one.
        assertEquals(1, realm.where(GlobalRank.class).count());
        CategoryStat fundamentals = realm.where(CategoryStat.class).equalTo("group", CategoryStat.GROUP_NURSING).equalTo("id", 11).findFirst();
        CategoryStat pharmacology = realm.where(CategoryStat.class).equalTo("group", CategoryStat.GROUP_NURSING).equalTo("id", 12).findFirst();
        // Each answer counts in its own nursing category: category 11 gets 1 attempt and 1
        // correct, and category 12 gets 1 attempt and 0 correct.
        assertEquals(Arrays.asList(1, 1, 1, 0), Arrays.asList(fundamentals.getAttempted(), fundamentals.getCorrect(),
                pharmacology.getAttempted(), pharmacology.getCorrect()));
        // Both uploaded questions move from answered to sent.
        assertEquals(2, realm.where(Question.class).equalTo("status", Question.STATUS_SENT).count());
    }

    @Test
    public void aFailedUploadKeepsTheAnswersPending() throws Exception {
        new GetQuestionsLoader(app, new ArrayList<>(Arrays.asList("2"))).loadInBackground();
        realm.beginTransaction();
        Question question = realm.where(Question.class).findFirst();
        question.setAnswer(realm.createObject(Answer.class));
        question.setStatus(Question.STATUS_ANSWERED);
        realm.commitTransaction();
        // An expired token makes the server refuse the upload.
        LocalUser.saveUser(new JSONObject().put("token", "expired").put("username", "t"));
        send();
        // question is a live managed object, so this reads the status as it is stored after send.
        assertEquals(Question.STATUS_ANSWERED, question.getStatus());
    }

    @Test
    public void reportedSecondsLowerTheFreeTime() throws Exception {
        // With no seconds to report, the task only fetches today's counter, and a new account gets
        // the default budget.
        new GetLessonTimeCounter().execute().get();
        TimeCounter counter = realm.where(TimeCounter.class).equalTo("id", TimeCounter.getTodayId()).findFirst();
        assertEquals(TimeCounter.DEF_TIME_LEFT, counter.getServerTimeLeft());

        realm.beginTransaction();
        for (int i = 0; i < 45; i++) {
            // After 45 calls, the counter holds 45 unsent seconds.
            counter.increaseNotSentTime();
        }
        realm.commitTransaction();
        // as TimeHandler reports the counter's unsent seconds
        new GetLessonTimeCounter().execute(counter.getNotSentTime()).get();
        // After the 45 seconds are reported, the server answers with 555 seconds left, and the
        // unsent count returns to 0.
        assertEquals(Arrays.asList(555, 0), Arrays.asList(counter.getServerTimeLeft(), counter.getNotSentTime()));
    }

    @Test
    public void theInstalledVersionNeedsNoUpdate() {
        AtomicReference<VersionInfo> info = new AtomicReference<>();
        // The callback is a Kotlin function, so it must return Unit; the atomic reference carries
        // the result out of the callback for until to poll.
        new GetVersionInfoServer(result -> {
            info.set(result);
            return kotlin.Unit.INSTANCE;
        }).execute();
        TestApp.until(() -> info.get() != null);
        // The installed version is current, so the server returns state 0 and an empty message.
        assertEquals(0, info.get().getUpdateState());
        assertEquals("", info.get().getMessage());
    }

    /**
     * Runs SendQuestionsAsyncTask as NpqFragment does, until it reports back; on a looper thread, where the Realm
     * stand-in's results are live as Realm's are on every thread.
     */
    private void send() {
        AtomicInteger done = new AtomicInteger();
        HandlerThread worker = new HandlerThread("send");
        worker.start();
        // Passing the Handler's post as the executor runs the task's work on the worker's looper
        // thread.
        new SendQuestionsAsyncTask(new ApiResponseListener() {
            @Override
            public void onSuccess(Object data) {
                done.incrementAndGet();
            }

            @Override
            public void onError(Object data) {
            }
        }).executeOnExecutor(new Handler(worker.getLooper())::post);
        // Polls until the success callback has fired once; the worker is quit only after that, so
        // its looper stays alive while the task runs.
        TestApp.until(() -> done.get() == 1);
        worker.quit();
    }
}
