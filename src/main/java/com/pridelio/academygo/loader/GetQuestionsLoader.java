package com.pridelio.academygo.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.npq.Question;

import io.realm.Realm;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Fetches practice questions and stores them as Question rows of one session. Three uses:
 * by question ids (a lesson's questions), a first batch by categories, and a later page of a
 * running session. A failed request or a body that does not parse gives null and stores nothing.
 * When the server finds no questions, the first two uses give an Integer and a later page gives
 * a String. Otherwise the first two give {Long sessionId, Integer mode, String categories} and a
 * later page gives the Integer count of questions added.
 */
public class GetQuestionsLoader extends AsyncTaskLoader<Object> {

    private ArrayList<String> mQuestionIds;
    private String mCategoriesNursing;
    private String mCategoriesHesi;
    private String mCategoriesTeas;
    private String mNumber;
    private int mMode;
    private int mPage = 1;
    /** -1 starts a new session. */
    private long mSessionId = -1;

    public GetQuestionsLoader(Context context, ArrayList<String> questionIds) {
        super(context);
        mQuestionIds = questionIds != null ? questionIds : new ArrayList<String>();
    }

    public GetQuestionsLoader(Context context, String categoriesNursing, String categoriesHesi,
                              String categoriesTeas, String number, int mode) {
        super(context);
        mCategoriesNursing = categoriesNursing != null ? categoriesNursing : "";
        mCategoriesHesi = categoriesHesi != null ? categoriesHesi : "";
        mCategoriesTeas = categoriesTeas != null ? categoriesTeas : "";
        mNumber = number != null ? number : "";
        mMode = mode;
    }

    public GetQuestionsLoader(Context context, String categoriesNursing, String categoriesHesi,
                              String categoriesTeas, String number, int mode, int page, long sessionId) {
        this(context, categoriesNursing, categoriesHesi, categoriesTeas, number, mode);
        mPage = page;
        mSessionId = sessionId;
    }

    @Override
    public Object loadInBackground() {
        String url = "https://learning.example/api/app/v1/npq_questions";
        HttpRequest request;
        if (mQuestionIds != null) {
            request = HttpRequest.get(url, true, "ids", TextUtils.join(",", mQuestionIds));
        } else {
            request = HttpRequest.get(url, true, "nursing", mCategoriesNursing, "hesi", mCategoriesHesi,
                    "teas", mCategoriesTeas, "number", mNumber, "mode", mMode, "page", mPage);
        }
        long sessionId = mSessionId != -1 ? mSessionId : System.currentTimeMillis();
        JSONArray questions;
        try {
            request.authorization("Bearer " + LocalUser.getUser().getToken());
            int code = request.code();
            String result = request.body();
            if (code != HttpURLConnection.HTTP_OK || result == null) {
                return null;
            }
            questions = new JSONArray(result.trim());
        } catch (Exception e) {
            return null;
        }
        if (questions.length() == 0) {
            return mSessionId != -1 ? "" : 0;
        }
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            for (int i = 0; i < questions.length(); i++) {
                realm.copyToRealmOrUpdate(new Question(sessionId, questions.getJSONObject(i)));
            }
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            return null;
        } finally {
            realm.close();
        }
        if (mSessionId != -1) {
            return questions.length();
        }
        return new Object[]{sessionId, mMode, categories()};
    }

    /** The chosen category ids of all groups, comma-joined, for the session's record. */
    private String categories() {
        ArrayList<String> parts = new ArrayList<>();
        for (String part : new String[]{mCategoriesNursing, mCategoriesHesi, mCategoriesTeas}) {
            if (part != null && !part.isEmpty()) {
                parts.add(part);
            }
        }
        return TextUtils.join(",", parts);
    }
}
