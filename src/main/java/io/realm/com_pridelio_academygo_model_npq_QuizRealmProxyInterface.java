/*
 * Declares a realmGet$/realmSet$ pair for each persisted field of a quiz result record: a long
 * date, int total, correct and mode values, a long sessionId and a boolean deleted flag.
 */
package io.realm;

public interface com_pridelio_academygo_model_npq_QuizRealmProxyInterface {
    public long realmGet$date();
    public void realmSet$date(long value);
    public int realmGet$total();
    public void realmSet$total(int value);
    public int realmGet$correct();
    public void realmSet$correct(int value);
    public int realmGet$mode();
    public void realmSet$mode(int value);
    public long realmGet$sessionId();
    public void realmSet$sessionId(long value);
    public boolean realmGet$deleted();
    public void realmSet$deleted(boolean value);
}
