/*
 * Calls each loader's loadInBackground directly on the test thread against StubServer and checks
 * both the value returned and what the loader stored in Realm or in LocalUser. Each test signs in
 * and opens the default Realm first, and closes it afterwards. Loaders report their outcome
 * through different types, such as Integer codes, strings, arrays, models or null, and each
 * assertion follows the type its caller reads.
 */
package com.pridelio.academygo.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.model.LocalUser;
import com.pridelio.academygo.model.lessons.Course;
import com.pridelio.academygo.model.lessons.CourseSearch;
import com.pridelio.academygo.model.lessons.Lesson;
import com.pridelio.academygo.model.lessons.VimeoVideo;
import com.pridelio.academygo.model.library.Audio;
import com.pridelio.academygo.model.library.Calculator;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.model.library.FlashCard;
import com.pridelio.academygo.model.library.Image;
import com.pridelio.academygo.model.library.Mnemonic;
import com.pridelio.academygo.model.library.Pathochart;
import com.pridelio.academygo.model.npq.Question;
import com.pridelio.stub.server.StubServer;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The loaders against the stand-in server, read as their callers read the results. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoadersTest {
    /**
     * The application context that every loader here is built with.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void signIn() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        realm = Realm.getDefaultInstance();
    }

    @After
    public void close() {
        realm.close();
    }

    @Test
    public void signInWithPasswordOrLinkedKeyAndSignUp() {
        assertEquals(TestApp.EMAIL, LocalUser.getUser().getEmail());
        assertFalse(LocalUser.getUser().isLessonSubscribed());
        // LoginActivity: Integer 1 = wrong e-mail or password, another Integer = unknown error
        assertEquals(1, new SignInLoader(app, TestApp.EMAIL, "wrong").loadInBackground());
        // A key linked to no account gives 0, which falls under the other-Integer case.
        assertEquals(0, new SignInLoader(app, "no-such-key", 1).loadInBackground());
        // A linked key signs in as the user that key belongs to and returns that LocalUser.
        assertEquals("cara", ((LocalUser) new SignInLoader(app, "fb-key-cara", 0).loadInBackground()).getUsername());

        // nanoTime makes the address unique, so the sign-up is not refused as taken.
        String email = "new" + System.nanoTime() + "@mail.example";
        // An empty string means the sign-up succeeded, and the new user becomes the local user.
        assertEquals("", new SignUpLoader(app, email, "Nia", "nia-pass").loadInBackground());
        assertEquals(email, LocalUser.getUser().getEmail());
        assertEquals("Nia", LocalUser.getUser().getDisplayName());
        Object taken = new SignUpLoader(app, TestApp.EMAIL, "Ada", "other-pass").loadInBackground();
        // The reply text itself is the assertion message, so a failure shows what came back.
        assertTrue(String.valueOf(taken), ((String) taken).contains("already exists"));
        // A refused sign-up leaves the local user unchanged.
        assertEquals(email, LocalUser.getUser().getEmail());
    }

    @Test
    public void membershipStoresTheFlagsAndLinksComeAndGo() {
        // With no subscriptions the loader returns 0; after the server subscription it returns 1
        // and stores the flags on the local user.
        assertEquals(0, new MembershipLoader(app).loadInBackground().intValue());
        StubServer.subscribe(TestApp.EMAIL, false, true, false);
        try {
            assertEquals(1, new MembershipLoader(app).loadInBackground().intValue());
            assertTrue(LocalUser.getUser().isLibrarySubscribed());
            assertFalse(LocalUser.getUser().isNpqSubscribed());
        } finally {
            // Resets the subscription so other tests see the user unsubscribed.
            StubServer.subscribe(TestApp.EMAIL, false, false, false);
        }

        // The no-argument form returns the names of the linked accounts.
        assertEquals(Arrays.asList("google"), new LinkAccountLoader(app).loadInBackground());
        String key = "fb-key-" + System.nanoTime();
        // A fresh key is linked with the result 1, and its name then joins the list.
        assertEquals(1, new LinkAccountLoader(app, key, 0).loadInBackground());
        assertEquals(Arrays.asList("google", "fb"), new LinkAccountLoader(app).loadInBackground());
        // Signing in with the newly linked key gives the test user.
        assertEquals(TestApp.EMAIL, ((LocalUser) new SignInLoader(app, key, 0).loadInBackground()).getEmail());
        // The (app, 0) form removes the link again, leaving only google.
        assertEquals(1, new LinkAccountLoader(app, 0).loadInBackground());
        assertEquals(Arrays.asList("google"), new LinkAccountLoader(app).loadInBackground());
        // another user's key
        assertEquals(0, new LinkAccountLoader(app, "fb-key-cara", 0).loadInBackground());
    }

    @Test
    public void questionsByCategoryPageAndIds() {
        // The result holds the new session id, then 2 and the category "11"; the session's id is
        // read back to build the expected array.
        Object[] first = (Object[]) new GetQuestionsLoader(app, "11", "", "", "3", 2).loadInBackground();
        long session = (Long) first[0];
        assertArrayEquals(new Object[]{session, 2, "11"}, first);
        assertEquals(3, realm.where(Question.class).equalTo("sessionId", session).equalTo("nursingCategoryId", 11).count());
        // PracticingFragment: the next page adds to the session; past the end is a String
        assertEquals(1, new GetQuestionsLoader(app, "11", "", "", "3", 2, 2, session).loadInBackground());
        assertEquals(4, realm.where(Question.class).equalTo("sessionId", session).count());
        // Page 3 is past the end and returns an empty string.
        assertEquals("", new GetQuestionsLoader(app, "11", "", "", "3", 2, 3, session).loadInBackground());
        // StartPracticingFragment: an Integer when nothing matches
        assertTrue(new GetQuestionsLoader(app, "99", "", "", "20", 0).loadInBackground() instanceof Integer);

        // Questions asked for by id also get a session whose id is the first element of the
        // result.
        Object[] byIds = (Object[]) new GetQuestionsLoader(app, new ArrayList<>(Arrays.asList("6", "1"))).loadInBackground();
        List<Integer> ids = new ArrayList<>();
        for (Question question : realm.where(Question.class).equalTo("sessionId", (Long) byIds[0]).findAll()) {
            ids.add(question.getId());
        }
        // The stored order is not asserted, so the ids are sorted before they are compared.
        ids.sort(null);
        assertEquals(Arrays.asList(1, 6), ids);
    }

    @Test
    public void librarySyncStoresEachSectionAndACourse() {
        Class<?>[] sections = {CarePlan.class, CheatSheet.class, FlashCard.class, Image.class, Mnemonic.class,
                Pathochart.class, Audio.class, Calculator.class};
        // Modes 1 to 8 match the sections array in order; each must return 1 and store at least
        // one row of its model.
        for (int mode = 1; mode <= 8; mode++) {
            assertEquals(1, new LibraryLoader(app, mode).loadInBackground().intValue());
            assertTrue(sections[mode - 1].getSimpleName(), realm.where(sections[mode - 1].asSubclass(io.realm.RealmModel.class)).count() > 0);
        }
        // Mode 9 stores search rows but no lessons; lessons arrive only with mode 11 for a given
        // course.
        assertEquals(1, new LibraryLoader(app, 9).loadInBackground().intValue());
        assertTrue(realm.where(CourseSearch.class).count() > 0);
        assertEquals(0, realm.where(Lesson.class).count());
        assertEquals(1, new LibraryLoader(app, 11, 1).loadInBackground().intValue());
        assertTrue(realm.where(Lesson.class).count() > 0);
        long courses = realm.where(Course.class).count();
        // an unknown course fails and stores nothing
        assertEquals(0, new LibraryLoader(app, 11, 999).loadInBackground().intValue());
        // The course count is unchanged after the failed fetch.
        assertEquals(courses, realm.where(Course.class).count());
    }

    @Test
    public void videoDetailsAndFreeCheatSheets() {
        // The loader returns the parsed video, whose link ends with sd-960.mp4; an unknown id
        // gives null.
        VimeoVideo video = (VimeoVideo) new GetVimeoLoader(app, "300001").loadInBackground();
        assertTrue(video.getVideo().endsWith("sd-960.mp4"));
        assertNull(new GetVimeoLoader(app, "999").loadInBackground());

        // A full name and e-mail give -1, while an empty last name gives 0.
        assertEquals(-1, new GetFreeCheatsheetsLoader(app, "Ada", "Lov", "ada@mail.example").loadInBackground().intValue());
        assertEquals(0, new GetFreeCheatsheetsLoader(app, "Ada", "", "ada@mail.example").loadInBackground().intValue());
    }

    @Test
    public void anUnknownTokenFailsEachCallAsItsCallerExpects() throws Exception {
        // Saves a local user whose token the server does not accept, so every call below fails.
        LocalUser.saveUser(new JSONObject().put("token", "expired").put("email", TestApp.EMAIL).put("username", "ada"));
        assertEquals(-1, new MembershipLoader(app).loadInBackground().intValue());
        assertEquals(0, new LinkAccountLoader(app).loadInBackground());
        assertNull(new NpqStatsLoader(app).loadInBackground());
        assertNull(new GetQuestionsLoader(app, "11", "", "", "20", 0).loadInBackground());
        assertEquals(0, new LibraryLoader(app, 3).loadInBackground().intValue());
        // The failed library call stored no flash cards.
        assertEquals(0, realm.where(FlashCard.class).count());
    }
}
