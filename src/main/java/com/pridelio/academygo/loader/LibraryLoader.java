/*
 * Downloads library resources and course data from the lessons API and stores them in the default
 * Realm, as a loader whose background call returns 1 on success and 0 on failure. loadInBackground
 * opens one write transaction and then, according to the mode, calls the resource fetcher, the
 * course search builder and the course fetcher in a fixed order. It commits only if every step
 * returns 1 and cancels otherwise. The fetchers upsert parsed model objects with
 * copyToRealmOrUpdate inside that shared transaction, so they may only run while it is open. When
 * built from a SyncActivity, each step first reports a position, title and icon through
 * ProgressObservable so the activity can show progress.
 */
package com.pridelio.academygo.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.github.kevinsawicki.http.HttpRequest;
import com.pridelio.academygo.R;
import com.pridelio.academygo.activity.SyncActivity;
import com.pridelio.academygo.helper.ParseJsonHelper;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.CourseSearch;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.lessons.Module;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.Calculator;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.Category;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.model.library.FlashCard;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.model.library.Pathochart;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result type is declared as Object, but loadInBackground narrows it to Integer. Callers
 * receive 1 when every selected step succeeded and 0 when a step failed or threw.
 */
public class LibraryLoader extends AsyncTaskLoader<Object> {

    private static final String TAG = "API";
    /**
     * Set only by the SyncActivity constructor and null otherwise. Every progress call checks for
     * null, so loaders built with the other constructors run without reporting.
     */
    private ProgressObservable mProgressObservable;

    /**
     * Selects which fetches loadInBackground runs. 0 runs cheat sheets plus the course search list
     * and course list. 1 to 8 each run one library resource, and 2 runs cheat sheets like 0 does.
     * 9 and 10 run the search list and course list. 11 and 12 fetch a single course.
     */
    private int mMode = 0;
    /**
     * Extra ids passed to the varargs constructor. Index 0 is the course id for modes 11 and 12,
     * and the meta_value filter in the lesson and module fetchers. It stays null with the other
     * constructors, so those modes then throw inside the try and the load returns 0.
     */
    private int[] mCustomFields;

    /**
     * Loader without progress reporting and without custom fields, so it suits every mode except
     * 11 and 12.
     */
    public LibraryLoader(Context context, int mode) {
        super(context);
        mMode = mode;
    }

    /**
     * The varargs let a caller pass a course id; for example, new LibraryLoader(context, 11, 42)
     * fetches only course 42.
     */
    public LibraryLoader(Context context, int mode, int ...customFields) {
        super(context);
        mMode = mode;
        mCustomFields = customFields;
    }

    /**
     * Leaves mMode at 0, so a sync runs cheat sheets, the search list and the course list. It
     * registers the activity as observer, which requires SyncActivity to implement
     * java.util.Observer.
     */
    public LibraryLoader(SyncActivity context) {
        super(context);
        mProgressObservable = new ProgressObservable();
        mProgressObservable.addObserver(context);
    }

    public ProgressObservable getProgressObservable() {
        return mProgressObservable;
    }

    /**
     * Runs on the loader's worker thread. Each mode branch returns early with the failing code
     * after cancelling the transaction and closing the Realm, so no write from an earlier step
     * survives a later failure.
     */
    @Override
    public Integer loadInBackground() {
        // The default instance is opened on this thread and closed on every exit path below,
        // because a Realm instance is confined to the thread that opened it.
        Realm realm = Realm.getDefaultInstance();
        try {
            // Starting the transaction before any request lets a later failure roll back earlier
            // writes. For example, in mode 0 the stored cheat sheets are discarded if the course
            // list request fails.
            realm.beginTransaction();
            if (mMode == 1) {
                int exitCode = getLibraryVersion2Data(realm, "care_plan");
                if (exitCode != 1)  {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            // A single | on booleans evaluates both sides but gives the same result as ||. Mode 2
            // reaches only this branch, while mode 0 continues to the course steps below.
            if (mMode == 0 | mMode == 2) {
                int exitCode = getLibraryVersion2Data(realm, "cheatsheet");
                if (exitCode != 1)  {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            if (mMode == 3) {
                int exitCode = getLibraryVersion2Data(realm, "flashcard");
                if (exitCode != 1)  {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            if (mMode == 4) {
                int exitCode = getLibraryVersion2Data(realm, "images");
                if (exitCode != 1)  {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            if (mMode == 5) {
                int exitCode = getLibraryVersion2Data(realm, "mnemonic");
                if (exitCode != 1)  {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            if (mMode == 6 | mMode == 7 | mMode == 8) {
                // Picks the resource from the mode: 6 gives pathochart, 7 gives audio_database and
                // 8 gives calculator. notifyObserver sends no update for the last two.
                int exitCode = getLibraryVersion2Data(realm, mMode == 6 ? "pathochart" : mMode == 7 ? "audio_database" : "calculator");
                if (exitCode != 1)  {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            if (mMode == 0 | mMode == 9 | mMode == 10) {
                // The search list is rebuilt before the course list. getCoursesSearch returns 1
                // even on a null body, so in this branch only an exception there or a failed
                // course request ends the load.
                int exitCode = getCoursesSearch(realm);
                if (exitCode != 1) {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
                // hideLessons true and id -1 request the full course list without lessons. Being
                // the full list is what lets getCourses clear the live flag of courses the server
                // no longer returns.
                exitCode = getCourses(realm, true, -1);
                if (exitCode != 1) {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            if (mMode == 11 | mMode == 12) {
                // Mode 11 or 12 fetches one course by the id in mCustomFields[0], with lessons
                // included and without the live flag cleanup.
                int exitCode = getCourses(realm, false, mCustomFields[0]);
                if (exitCode != 1) {
                    realm.cancelTransaction();
                    realm.close();
                    return exitCode;
                }
            }
            // Reached only if every selected step returned 1. A mode outside 0 to 12 runs no step
            // and commits an empty transaction, still returning 1.
            realm.commitTransaction();
            realm.close();
        } catch (Exception e) {
            realm.cancelTransaction();
            realm.close();
            return 0;
        }
        return 1;
    }

    /**
     * Fetches one resource from the app v1 endpoint with the user's bearer token and upserts each
     * array element as the matching model. It returns 0 only on a null body; a body that is not a
     * JSON array makes the parser throw to the caller. An unrecognised resource name is fetched
     * and parsed, but nothing is stored and the result is still 1.
     */
    private Integer getLibraryVersion2Data(Realm realm, String resource) throws Exception {
        notifyObserver(resource);
        String url = "https://lessons.example/api/app/v1/resource/" + resource;
        HttpRequest request = HttpRequest.get(url)
                .authorization("Bearer " + LocalUser.getUser().getToken());
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        JSONArray jsonArray = new JSONArray(result);
        // Each branch builds the model from one element. copyToRealmOrUpdate replaces an existing
        // row with the same primary key, so repeated syncs update rows rather than duplicate them.
        if (resource.equals("audio_database")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new Audio(jsonElement));
            }
        } else if (resource.equals("calculator")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new Calculator(jsonElement));
            }
        } else if (resource.equals("care_plan")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new CarePlan(jsonElement));
            }
        } else if (resource.equals("cheatsheet")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new CheatSheet(jsonElement));
            }
        } else if (resource.equals("flashcard")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new FlashCard(jsonElement));
            }
        } else if (resource.equals("images")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new Image(jsonElement));
            }
        } else if (resource.equals("mnemonic")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new Mnemonic(jsonElement));
            }
        } else if (resource.equals("pathochart")) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonElement = jsonArray.getJSONObject(i);
                realm.copyToRealmOrUpdate(new Pathochart(jsonElement));
            }
        }
        return 1;
    }

    /**
     * Maps a resource name to its tile position 0 to 5 with a title and icon. audio_database,
     * calculator and unknown names send no update, and nothing happens when no observable exists.
     */
    private void notifyObserver(String resource) {
        if (mProgressObservable == null)
            return;
        if (resource.equals("care_plan"))
            mProgressObservable.setData(0, R.string.care_plans, R.drawable.ic_library_care_plans);
        else if (resource.equals("cheatsheet"))
            mProgressObservable.setData(1, R.string.cheat_sheets, R.drawable.ic_library_cheat_sheets);
        else if (resource.equals("flashcard"))
            mProgressObservable.setData(2, R.string.flash_cards, R.drawable.ic_library_flashcards);
        else if (resource.equals("images"))
            mProgressObservable.setData(3, R.string.image_database, R.drawable.ic_library_image_database);
        else if (resource.equals("mnemonic"))
            mProgressObservable.setData(4, R.string.mnemonics, R.drawable.ic_library_mnemonics);
        else if (resource.equals("pathochart"))
            mProgressObservable.setData(5, R.string.pathocharts, R.drawable.ic_library_pathocharts);
    }

    /**
     * Pages through care plans 100 at a time. Page 1 also downloads the care plan categories,
     * stores them and hands the same list to later pages through the categories argument. The
     * value passed in for page 1 is overwritten, so a caller may pass null there.
     */
    private Integer getCarePlans(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(0, R.string.care_plans, R.drawable.tile_care_plans);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/care_cat?per_page=100");
            // The status code is read but not checked; only a null body counts as a failure.
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            // Every care plan on every page is built with this one list as its categories.
            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/care_plans" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        // Past the last page the server answers with a JSON object carrying
        // rest_post_invalid_page_number instead of an array. Treating that object as the end
        // avoids a parse error when the total is an exact multiple of 100. Page 1 never takes this
        // path, so such an object on page 1 throws in the parser.
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new CarePlan(jsonObject, categories));
        }
        // A full page may mean more items follow, so the next page is requested, but only in mode
        // 0. For example, 250 plans give pages of 100, 100 and 50, and the method stops after page
        // 3. With exactly 200 plans, page 3 returns the invalid page object and ends with 1.
        if (jsonArray.length() == 100 && mMode == 0)
            return getCarePlans(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging and category handling as getCarePlans, for cheat sheets, reporting tile position
     * 1.
     */
    private Integer getCheatSheets(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(1, R.string.cheat_sheets, R.drawable.tile_cheat_sheets);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/cheatsheet_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/cheatsheet" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new CheatSheet(jsonObject, categories));
        }
        if (jsonArray.length() == 100 && mMode == 0)
            return getCheatSheets(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging and category handling as getCarePlans, for flash cards, reporting tile position
     * 2.
     */
    private Integer getFlashCards(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(2, R.string.flash_cards, R.drawable.tile_flash_cards);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/flashcard_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/flashcard" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new FlashCard(jsonObject, categories));
        }
        if (jsonArray.length() == 100 && mMode == 0)
            return getFlashCards(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging and category handling as getCarePlans, for the image database, reporting tile
     * position 3.
     */
    private Integer getImageDatabase(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(3, R.string.image_database, R.drawable.tile_image_database);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/images_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/images" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new Image(jsonObject, categories));
        }
        if (jsonArray.length() == 100 && mMode == 0)
            return getImageDatabase(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging and category handling as getCarePlans, for mnemonics, reporting tile position 4.
     */
    private Integer getMnemonics(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(4, R.string.mnemonics, R.drawable.tile_mnemonics);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/mnemonic_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/mnemonic" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new Mnemonic(jsonObject, categories));
        }
        if (jsonArray.length() == 100 && mMode == 0)
            return getMnemonics(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging and category handling as getCarePlans, for pathocharts, reporting tile position
     * 5.
     */
    private Integer getPathocharts(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(5, R.string.pathocharts, R.drawable.tile_pathocharts);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/pathochart_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/pathochart" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new Pathochart(jsonObject, categories));
        }
        if (jsonArray.length() == 100 && mMode == 0)
            return getPathocharts(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging and category handling as getCarePlans, for audio entries, reporting tile
     * position 6. notifyObserver has no position for audio.
     */
    private Integer getAudioDatabase(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(6, R.string.audio_database, R.drawable.tile_audio_database);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/audio_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/audio_database" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new Audio(jsonObject, categories));
        }
        if (jsonArray.length() == 100  && mMode == 0)
            return getAudioDatabase(realm, page + 1, categories);
        return 1;
    }

    /**
     * Same paging as getCarePlans, for calculators, reporting tile position 7.
     */
    private Integer getCalculators(Realm realm, int page, RealmList<Category> categories) throws Exception {
        if (page == 1) {
            if (mProgressObservable != null) {
                mProgressObservable.setData(7, R.string.calculators, R.drawable.tile_calculators);
            }
            HttpRequest request = HttpRequest.get("https://lessons.example/api/wp/v2/calculator_cat?per_page=100");
            request.code();
            String result = request.body();
            if (result == null) {
                return 0;
            }
            result = result.trim();

            categories = new RealmList<>();
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                categories.add(new Category(jsonObject));
            }
            // Unlike the other paged fetchers, this one writes the category list only when it is
            // non-empty.
            if (categories.size() > 0)
                realm.copyToRealmOrUpdate(categories);
        }
        String url = "https://lessons.example/api/wp/v2/calculator" + "?per_page=100&page=" + page;
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            realm.copyToRealmOrUpdate(new Calculator(jsonObject, categories));
        }
        if (jsonArray.length() == 100 && mMode == 0)
            return getCalculators(realm, page + 1, categories);
        return 1;
    }

    /**
     * Fetches courses through OkHttp with the bearer token and upserts each one. Progress uses
     * position 8 with -1 as the title and icon, meaning none. It returns 0 only when the response
     * has no body.
     */
    private Integer getCourses(Realm realm, boolean hideLessons, int id) throws Exception {
        if (mProgressObservable != null) {
            mProgressObservable.setData(8, -1, -1);
        }
        String url = "https://lessons.example/api/app/v1/courses";
        // For example, id 42 with hideLessons false appends /42, while id -1 with hideLessons true
        // leaves the path and appends the hide_lessons query.
        if (id > -1)
            url += "/"+id;
        if (hideLessons)
            url += "?hide_lessons=true";
        // execute() blocks until the response arrives, which is acceptable here because this runs
        // on the loader's worker thread.
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(url)
                .addHeader("Authorization", "Bearer " + LocalUser.getUser().getToken())
                .build()).execute();
        String result = null;
        if (response.body() != null) {
            result = response.body().string();
        }
        if (result == null) {
            return 0;
        }
        result = result.trim();

        List<Integer> idsLive = new ArrayList<>();

        // The response is parsed as an array even when a single id is requested, so a single
        // course must arrive wrapped in an array or the parse throws.
        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // The course is built with the Realm as an argument, and its id is collected for the
            // live check below.
            Course course = new Course(jsonObject, realm);
            idsLive.add(course.getId());
            realm.copyToRealmOrUpdate(course);
        }

        // Only full list requests run this check. A single course response lists one id, so
        // running the check then would mark every other live course as not live.
        if (mMode == 0 | mMode == 9 | mMode == 10) {
            Integer[] idsArray = idsLive.toArray(new Integer[0]);
            // courses marked live locally that the server no longer returns
            RealmResults<Course> coursesWronglyLive = realm.where(Course.class)
                    .equalTo("isLive", true)
                    .not()
                    .in("id", idsArray)
                    .findAll();
            // These are managed objects inside the open transaction, so setLive is persisted on
            // commit without another copy.
            for (Course course : coursesWronglyLive) {
                course.setLive(false);
            }
        }

        return 1;
    }

    /**
     * Rebuilds the flat lesson search table from nested courses, modules and lessons. It never
     * returns 0, so failures surface only as exceptions.
     */
    private int getCoursesSearch(Realm realm) throws Exception {
        if (mProgressObservable != null) {
            mProgressObservable.setData(8, -1, -1);
        }
        String result = HttpRequest.get("https://lessons.example/api/app/v1/search_lesson_list")
                .authorization("Bearer " + LocalUser.getUser().getToken())
                .body();

        // A null body leaves the existing search rows in place, because the delete below has not
        // run yet.
        if (result == null) {
            // Nothing to do
            return 1;
        }
        result = result.trim();

        // Clearing all rows first drops lessons removed on the server. If parsing fails
        // afterwards, the cancelled transaction restores the deleted rows.
        realm.delete(CourseSearch.class);

        JSONArray courses = new JSONArray(result);
        for (int i = 0; i < courses.length(); i++) {
            JSONObject course = courses.getJSONObject(i);
            int courseId = ParseJsonHelper.getId(course);
            String courseTitle = ParseJsonHelper.getString(course, "title");
            // A course without a modules array, or a module without a lessons array, simply yields
            // no rows.
            if (course.has("modules")) {
                JSONArray modules = course.getJSONArray("modules");
                for (int j = 0; j < modules.length(); j++) {
                    JSONObject module = modules.getJSONObject(j);
                    int moduleId = ParseJsonHelper.getId(module);
                    String moduleTitle = ParseJsonHelper.getString(module, "title");
                    if (module.has("lessons")) {
                        JSONArray lessons = module.getJSONArray("lessons");
                        for (int k = 0; k < lessons.length(); k++) {
                            JSONObject lesson = lessons.getJSONObject(k);
                            int lessonId = ParseJsonHelper.getId(lesson);
                            String lessonTitle = ParseJsonHelper.getString(lesson, "title");
                            // Each row stores the ids, the titles and the array indexes k, j and
                            // i, keeping the server order. For example, the third lesson of the
                            // second module of the first course gets positions 2, 1 and 0.
                            CourseSearch search = new CourseSearch(
                                    lessonId,
                                    k,
                                    lessonTitle,
                                    moduleId,
                                    j,
                                    moduleTitle,
                                    courseId,
                                    i,
                                    courseTitle
                            );
                            realm.copyToRealmOrUpdate(search);
                        }
                    }
                }
            }
        }

        return 1;
    }

    /**
     * Pages through lessons with progress position 9, storing the library items embedded in each
     * lesson before the lesson itself. Outside mode 0 the request is filtered by the course id in
     * mCustomFields[0], and paging continues only in modes 0 and 11.
     */
    @Deprecated
    private Integer getLessons(Realm realm, int page) throws Exception {
        if (mProgressObservable != null) {
            mProgressObservable.setData(9, R.string.lessons, -1);
        }
        String url = "https://lessons.example/api/wp/v2/lessons"+"?per_page=100&page="+page;
        if (mMode != 0)
            url += "&meta_key=course_id&meta_value=" + mCustomFields[0];
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        // Same end of paging check as getCarePlans: an invalid page object after page 1 ends with
        // 1.
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // get lesson and write into db
            fillLibraryFromLesson(realm, jsonObject, "cheat_sheets_data");
            fillLibraryFromLesson(realm, jsonObject, "care_plans_data");
            fillLibraryFromLesson(realm, jsonObject, "mnemonics_data");
            fillLibraryFromLesson(realm, jsonObject, "pathocharts_data");
            fillLibraryFromLesson(realm, jsonObject, "audio_files_data");
            fillLibraryFromLesson(realm, jsonObject, "images_data");

            // The lesson is built with the Realm and stored only after all six embedded item kinds
            // of this lesson are written.
            realm.copyToRealmOrUpdate(new Lesson(realm, jsonObject));
        }
        if (jsonArray.length() == 100 && (mMode == 0 | mMode == 11))
            return getLessons(realm, page + 1);
        return 1;
    }

    /**
     * Stores the items listed under one lesson key as the matching model; a missing key or a
     * non-array value is skipped. Each item gets every stored category of every kind as its
     * category list, loaded fresh on each call.
     */
    @Deprecated
    private void fillLibraryFromLesson(Realm realm, JSONObject jsonObject, String metaKey) throws JSONException {
        if (jsonObject.has(metaKey) && jsonObject.get(metaKey) instanceof JSONArray) {
            JSONArray libraryData = jsonObject.getJSONArray(metaKey);
            // The query runs inside the open transaction, so it also sees categories written
            // earlier in this same load.
            RealmResults<Category> queryResult = realm.where(Category.class).findAll();
            RealmList<Category> categories = new RealmList<>();
            categories.addAll(queryResult);
            for (int i = 0; i < libraryData.length(); i++) {
                if (metaKey.equals("cheat_sheets_data")) {
                    realm.copyToRealmOrUpdate(new CheatSheet(libraryData.getJSONObject(i), categories));
                } else if (metaKey.equals("care_plans_data")) {
                    realm.copyToRealmOrUpdate(new CarePlan(libraryData.getJSONObject(i), categories));
                } else if (metaKey.equals("mnemonics_data")) {
                    realm.copyToRealmOrUpdate(new Mnemonic(libraryData.getJSONObject(i), categories));
                } else if (metaKey.equals("pathocharts_data")) {
                    realm.copyToRealmOrUpdate(new Pathochart(libraryData.getJSONObject(i), categories));
                } else if (metaKey.equals("audio_files_data")) {
                    realm.copyToRealmOrUpdate(new Audio(libraryData.getJSONObject(i), categories));
                } else if (metaKey.equals("images_data")) {
                    realm.copyToRealmOrUpdate(new Image(libraryData.getJSONObject(i), categories));
                }
            }
        }
    }

    /**
     * Pages through modules like getLessons, reporting progress position 10. Each module is linked
     * to the lessons already stored with its id in moduleId, so lessons must be loaded before
     * modules or the links come out empty.
     */
    @Deprecated
    private Integer getModules(Realm realm, int page) throws Exception {
        if (mProgressObservable != null) {
            mProgressObservable.setData(10, R.string.modules, -1);
        }
        String url = "https://lessons.example/api/wp/v2/modules" +"?per_page=100&page="+page;
        if (mMode != 0)
            url += "&meta_key=course_id&meta_value=" + mCustomFields[0];
        HttpRequest request = HttpRequest.get(url);
        request.code();
        String result = request.body();
        if (result == null) {
            return 0;
        }
        result = result.trim();
        if (page > 1) {
            if (result.startsWith("{") && result.contains("rest_post_invalid_page_number"))
                return 1;
        }

        JSONArray jsonArray = new JSONArray(result);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            // get modules and write into db
            Module module = new Module(jsonObject);
            // The lookup reads lessons written earlier in the same transaction as well as those
            // from earlier syncs.
            RealmResults<Lesson> lessons = realm.where(Lesson.class).equalTo("moduleId", module.getId()).findAll();
            module.addLessons(lessons);
            realm.copyToRealmOrUpdate(module);
        }
        if (jsonArray.length() == 100 && (mMode == 0 | mMode == 11))
            return getModules(realm, page + 1);
        return 1;
    }

    /**
     * Carries the latest tile position, title string id and drawable id, which observers read
     * through the getters during update. As an inner class, each instance belongs to one loader.
     * Observers are notified on the thread that calls setData, which is the loader's worker
     * thread.
     */
    public class ProgressObservable extends Observable {
        private int position;
        /**
         * Holds -1 when the step has no title, as in the course steps.
         */
        private int titleId;
        /**
         * Holds -1 when the step has no icon, as in the course and lesson steps.
         */
        private int drawableId;

        public void setData(int position, int titleId, int drawableId) {
            this.position = position;
            this.titleId = titleId;
            this.drawableId = drawableId;
            // notifyObservers does nothing unless setChanged was called first, and it clears the
            // flag afterwards, so each setData produces exactly one update per observer.
            setChanged();
            notifyObservers();
        }

        public int getPosition() {
            return position;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getDrawableId() {
            return drawableId;
        }
    }
}
