/*
 * Uploads answered questions in one request and tracks their progress with a status value. Rows
 * move from answered to sending before the request, so a concurrent run's query, which only
 * selects answered rows, skips them. On success the response body refreshes the stats and the rows
 * become sent. On any exception they go back to answered for a later attempt. onPostExecute calls
 * the listener's onSuccess with null in every case.
 */
package com.pridelio.academygo.asynctask;

import android.os.AsyncTask;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.loader.NpqStatsLoader;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.npq.Question;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendQuestionsAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "API";
    private ApiResponseListener mListener;

    public SendQuestionsAsyncTask(ApiResponseListener listener) {
        this.mListener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Realm realm = Realm.getDefaultInstance();
        // status 1: answered but not yet sent
        // Copied out of the live results, which empty once the rows leave status 1, so the later
        // status changes reach the same rows.
        List<Question> questions = new ArrayList<>(realm.where(Question.class).equalTo("status", Integer.valueOf(Question.STATUS_ANSWERED)).isNotNull("answer").findAll());

        // With nothing to send, Realm is closed and the task ends. onPostExecute still reports
        // success.
        if (questions.size() == 0) {
            realm.close();
            return null;
        }

        Map<String, String> postData = new HashMap<>();
        // The fields are indexed per question. For two questions this produces
        // questions[0][questionId], questions[0][isCorrect], then the same keys with index 1.
        // Feedback is added only when it is non-zero, and the comment only when it is non-null.
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            int id = question.getAnswer().getQuestionId();
            postData.put("questions[" + i + "][questionId]", String.valueOf(id));
            postData.put("questions[" + i + "][isCorrect]", String.valueOf(question.getAnswer().isCorrect()));
            if (question.getAnswer().getFeedback() != 0) {
                postData.put("questions[" + i + "][feedback]", String.valueOf(question.getAnswer().getFeedback()));
            }
            if (question.getAnswer().getComment() != null) {
                postData.put("questions[" + i + "][comment]", question.getAnswer().getComment());
            }
        }

        // status 2: being sent
        realm.beginTransaction();
        for (Question question : questions) {
            question.setStatus(Question.STATUS_SENDING);
        }
        realm.commitTransaction();

        try {
            String data = HttpRequest.post("https://learning.example/api/app/v1/npq_store_questions").authorization("Bearer " + LocalUser.getUser().getToken()).form(postData).body();
            // A null body is treated like any other failure, so the catch block returns the rows
            // to answered.
            if (data == null) {
                throw new Exception();
            }
            data = data.trim();
            // The stats are refreshed before the rows are marked sent. If the refresh throws, the
            // rows go back to answered and are sent again on a later run.
            NpqStatsLoader.refreshStats(data);

            // status 3: sent
            realm.beginTransaction();
            for (Question question : questions) {
                question.setStatus(Question.STATUS_SENT);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            // sending failed, mark as not sent again
            realm.beginTransaction();
            for (Question question : questions) {
                question.setStatus(Question.STATUS_ANSWERED);
            }
            realm.commitTransaction();
        } finally {
            realm.close();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread after doInBackground, including after a failed upload.
        mListener.onSuccess(null);
    }
}
