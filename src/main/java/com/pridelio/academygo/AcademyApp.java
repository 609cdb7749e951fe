package com.pridelio.academygo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.FacebookSdk;
import com.pridelio.academygo.helper.NotificationHelper;
import com.pridelio.academygo.helper.RealmMigrationHelper;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Sets up what every screen needs before the first activity: the default Realm (schema 26, the
 * version after the last migration step), the audio notification channel and the Facebook SDK
 * (whose own init provider is not merged into this manifest).
 */
public class AcademyApp extends Application {

    private static AcademyApp sInstance;

    private SharedPreferences mSp;

    public static AcademyApp getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    public SharedPreferences getSp() {
        return mSp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mSp = PreferenceManager.getDefaultSharedPreferences(this);

        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(26)
                .migration(new RealmMigrationHelper())
                .build());

        NotificationHelper.createPlayerNotificationChannel(this);
        FacebookSdk.sdkInitialize(this);
    }
}
