/*
 * Declares one realmGet$/realmSet$ pair per persisted field of a question record; Realm reads and
 * writes field values through these accessors on both managed and unmanaged objects. Scalars map
 * to int, long, double or String, the answer field is a single link to an Answer object, and every
 * list field is a RealmList of RealmString or QuestionOption objects.
 */
package io.realm;

import com.pridelio.academygo.model.RealmString;
import com.pridelio.academygo.model.npq.Answer;
import com.pridelio.academygo.model.npq.QuestionOption;

public interface com_pridelio_academygo_model_npq_QuestionRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$question();
    public void realmSet$question(String value);
    /**
     * To-one relation holding a single Answer object, unlike the list-valued relations declared
     * around it.
     */
    public Answer realmGet$answer();
    public void realmSet$answer(Answer value);
    /**
     * Each text list here, including commentList and correctAnswerList, is a RealmList whose
     * elements are RealmString objects rather than plain String values.
     */
    public RealmList<RealmString> realmGet$answerList();
    public void realmSet$answerList(RealmList<RealmString> value);
    public RealmList<QuestionOption> realmGet$options();
    public void realmSet$options(RealmList<QuestionOption> value);
    public String realmGet$rationale();
    public void realmSet$rationale(String value);
    public RealmList<RealmString> realmGet$rationaleReferenceList();
    public void realmSet$rationaleReferenceList(RealmList<RealmString> value);
    public int realmGet$status();
    public void realmSet$status(int value);
    public RealmList<RealmString> realmGet$commentList();
    public void realmSet$commentList(RealmList<RealmString> value);
    public int realmGet$totalAnswerCount();
    public void realmSet$totalAnswerCount(int value);
    public int realmGet$correctAnswerCount();
    public void realmSet$correctAnswerCount(int value);
    /**
     * The only floating-point field; the counts beside it are int.
     */
    public double realmGet$percentRight();
    public void realmSet$percentRight(double value);
    public RealmList<RealmString> realmGet$correctAnswerList();
    public void realmSet$correctAnswerList(RealmList<RealmString> value);
    public String realmGet$questionImageUrl();
    public void realmSet$questionImageUrl(String value);
    public String realmGet$rationaleImageUrl();
    public void realmSet$rationaleImageUrl(String value);
    public String realmGet$rationaleImageReference();
    public void realmSet$rationaleImageReference(String value);
    public int realmGet$nursingCategoryId();
    public void realmSet$nursingCategoryId(int value);
    public int realmGet$nclexCategoryId();
    public void realmSet$nclexCategoryId(int value);
    public int realmGet$hesiCategoryId();
    public void realmSet$hesiCategoryId(int value);
    public int realmGet$teasCategoryId();
    public void realmSet$teasCategoryId(int value);
    public RealmList<RealmString> realmGet$answerRationaleList();
    public void realmSet$answerRationaleList(RealmList<RealmString> value);
    public int realmGet$answerType();
    public void realmSet$answerType(int value);
    /**
     * sessionId is a long, the same type as the sessionId accessor pair of the quiz record.
     */
    public long realmGet$sessionId();
    public void realmSet$sessionId(long value);
    /**
     * primaryKey is a String, while id is an int.
     */
    public String realmGet$primaryKey();
    public void realmSet$primaryKey(String value);
}
