/*
 * Robolectric tests of the clinical library tab and its eight sections. home() signs in, free or
 * subscribed, runs a LibraryLoader for each mode from 1 to 8 to fill the store, then opens
 * MainActivity on the first bottom-bar tab; open() also taps one section tile. The helpers read
 * the shown fragment through FragmentHelper, find its first shown RecyclerView, and read or click
 * rows by their title text; the card and mnemonic helpers reach into ViewPager adapters for the
 * page on screen. The tests cover where tiles lead, which items send a free user to upgrade, and
 * search, sort, filter, refresh, download and the readers.
 */
package com.pridelio.academygo.fragment.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.flow.media.ImageActivity;
import com.pridelio.academygo.adapter.library.FlashcardAdapter;
import com.pridelio.academygo.adapter.library.FlashcardsAdapter;
import com.pridelio.academygo.adapter.library.MnemonicTabAdapter;
import com.pridelio.academygo.flow.purchase.UpgradeFragment;
import com.pridelio.academygo.fragment.PdfReaderFragment;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.helper.MediaPlayerHelper;
import com.pridelio.academygo.loader.LibraryLoader;
import com.pridelio.academygo.model.library.CheatSheet;
import com.pridelio.academygo.service.PlayerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class ClinicalLibraryFragmentTest {

    /**
     * Set by home(); every helper reads the activity from here, so each test must call home() or
     * open() first.
     */
    private MainActivity main;

    @Test
    public void tilesOpenTheirSections() {
        home(false);
        // Tile order must match this array: tile i opens sections[i], and the array's length must
        // equal the adapter's item count.
        Class<?>[] sections = {CarePlansFragment.class, CheatSheetsFragment.class, FlashcardCategoriesFragment.class,
                ImagesFragment.class, MnemonicsFragment.class, PathochartsFragment.class, AudioDatabaseFragment.class,
                CalculatorsFragment.class};
        assertEquals(sections.length, list().getAdapter().getItemCount());
        for (int i = 0; i < sections.length; i++) {
            tile(i);
            // The simple class name is the failure message, naming the fragment that opened
            // instead.
            assertTrue(current().getClass().getSimpleName(), sections[i].isInstance(current()));
            // Back must return to ClinicalLibraryFragment so that the next tile() call finds the
            // tiles list again.
            main.onBackPressed();
            TestApp.idle();
            assertTrue(current() instanceof ClinicalLibraryFragment);
        }
    }

    @Test
    public void flashCardsDeckOfPickedCategoriesFlipsAndSteps() {
        home(false);
        FragmentHelper.replaceFragment(main, new FlashcardCategoriesFragment());
        // executePendingTransactions runs the replace at once, so current() below already returns
        // the categories fragment.
        main.getSupportFragmentManager().executePendingTransactions();
        // Start before the categories have arrived warns, as with none picked.
        current().getView().findViewById(R.id.start).performClick();
        TestApp.idle();
        ShadowDialog.getLatestDialog().dismiss();
        // The categories are sorted before comparing, because this check is about which ones show,
        // not their order.
        assertEquals(Arrays.asList("Laboratory", "Pharmacology", "Respiratory"), sorted(rows()));
        current().getView().findViewById(R.id.start).performClick();
        TestApp.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Two categories picked; the deck built from them holds two free cards.
        click("Pharmacology");
        click("Laboratory");
        current().getView().findViewById(R.id.start).performClick();
        TestApp.idle();
        // Free cards only: the Laboratory card is locked.
        View deck = current().getView();
        assertEquals("1 out of 2", text(deck, R.id.number));
        ViewPager cards = deck.findViewById(R.id.pager);
        String front = shownText(cards);
        assertTrue(front, front.startsWith("Antidote for"));
        // Tapping the card flips it; cardSide reads the shown face again, so back holds the other
        // side of the same card.
        cardSide(cards).findViewById(R.id.card).performClick();
        TestApp.idle();
        String back = shownText(cards);
        // Either answer is accepted, because the test does not fix which of the two cards comes
        // first.
        assertTrue(back, back.equals("Protamine sulfate") || back.equals("Vitamin K"));
        deck.findViewById(R.id.next).performClick();
        TestApp.idle();
        assertEquals("2 out of 2", text(deck, R.id.number));
        // On the last card the next button becomes INVISIBLE, which keeps its layout space.
        assertEquals(View.INVISIBLE, deck.findViewById(R.id.next).getVisibility());
        deck.findViewById(R.id.prev).performClick();
        TestApp.idle();
        assertEquals("1 out of 2", text(deck, R.id.number));
    }

    @Test
    public void subscriberDeckHoldsLockedCards() {
        home(true);
        // Card ids 4 and 5 go straight to FlashcardsFragment; a subscriber's deck counts 3 cards,
        // since locked cards are included.
        ArrayList<Integer> ids = new ArrayList<>(Arrays.asList(4, 5));
        FragmentHelper.replaceFragment(main, FlashcardsFragment.newInstance(ids));
        TestApp.idle();
        assertEquals("1 out of 3", text(current().getView(), R.id.number));
    }

    @Test
    public void cheatSheetsAreGatedForNonMembers() {
        // Tile 1 is the cheat-sheets section, per the order checked in tilesOpenTheirSections.
        open(false, 1);
        View gate = current().getView().findViewById(R.id.membership_section);
        assertEquals(View.VISIBLE, gate.getVisibility());
        assertTrue(gate.isClickable());
        // A non-member sees the membership section, which is clickable, and the fragment's options
        // menu is hidden.
        assertFalse(current().isMenuVisible());
    }

    @Test
    public void cheatSheetsListSearchSortFilterRefreshOpenDownloadRead() throws Exception {
        open(true, 1);
        Fragment sheets = current();
        assertEquals(View.GONE, sheets.getView().findViewById(R.id.membership_section).getVisibility());
        assertEquals(Arrays.asList("ECG Basics", "Insulin Types", "Lab Values"), rows());
        // menu() sends id action_z_a with no title, which reverses the title order.
        menu(R.id.action_z_a, null);
        assertEquals(Arrays.asList("Lab Values", "Insulin Types", "ECG Basics"), rows());
        // Id 0 with a title picks a filter by the item's title, so the category name itself is
        // what the fragment matches.
        menu(0, "Cardiovascular");
        assertEquals(Arrays.asList("ECG Basics"), rows());
        menu(R.id.action_a_z, null);
        // The upper-case query LAB still finds Lab Values, so the search ignores case.
        main.getSearchBar().setText("LAB");
        TestApp.idle();
        assertEquals(Arrays.asList("Lab Values"), rows());
        // A sheet added meanwhile: only the search's own results refresh the list.
        CheatSheet burns = new CheatSheet(new JSONObject("{id: 24, cheat_sheet_title: Burns, cheat_sheet_url: 'https://lessons.example/files/burns.pdf'}"));
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.copyToRealmOrUpdate(burns));
        TestApp.idle();
        // The new sheet does not appear while the search is active, as the comment above states.
        assertEquals(Arrays.asList("Lab Values"), rows());
        main.getSearchBar().setText("");
        TestApp.idle();

        // Deleting every CheatSheet row empties the list; the Realm is closed here, before the
        // refresh reloads the data.
        realm.executeTransaction(r -> r.delete(CheatSheet.class));
        realm.close();
        TestApp.idle();
        assertEquals(0, rows().size());
        SwipeRefreshLayout swipe = sheets.getView().findViewById(R.id.swipe_refresh);
        // The refresh listener is fired by reflection as in the account test; afterwards the three
        // sheets return.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestApp.until(() -> rows().size() == 3);

        click("ECG Basics");
        assertTrue(current() instanceof WebViewFragment);
        main.onBackPressed();
        TestApp.idle();

        // Storage permissions are granted before the download tap, which then shows the row's
        // progress view.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row("ECG Basics").findViewById(R.id.download).performClick();
        TestApp.idle();
        assertEquals(View.VISIBLE, row("ECG Basics").findViewById(R.id.progress).getVisibility());
        // The pending request is read from ShadowDownloadManager's static requestMap, hence
        // get(null); the first value is taken, so the map must hold only this request.
        Field requests = ShadowDownloadManager.class.getDeclaredField("requestMap");
        requests.setAccessible(true);
        DownloadManager.Request request = ((java.util.Map<Long, DownloadManager.Request>) requests.get(null))
                .values().iterator().next();
        ShadowDownloadManager.ShadowRequest shadowRequest = Shadow.extract(request);
        assertEquals("https://lessons.example/files/ecg-basics.pdf", shadowRequest.getUri().toString());
        // A PDF is copied under the file name the download would use in the Downloads subfolder,
        // then the request is marked successful, after which the row hides its progress and
        // download views and a tap opens the PDF reader. Files.copy fails if that file already
        // exists.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "PRIDELIO_Academy");
        folder.mkdirs();
        Files.copy(new File("stubs/com/pridelio/stub/server/files/placeholder.pdf").toPath(),
                new File(folder, "ecg-basics.pdf").toPath());
        shadowRequest.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        TestApp.until(() -> row("ECG Basics").findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, row("ECG Basics").findViewById(R.id.download).getVisibility());
        // The finished download's row shows another sheet now, which keeps its download button.
        main.getSearchBar().setText("LAB");
        TestApp.idle();
        assertEquals(View.VISIBLE, row("Lab Values").findViewById(R.id.download).getVisibility());
        main.getSearchBar().setText("");
        TestApp.idle();
        click("ECG Basics");
        assertTrue(current() instanceof PdfReaderFragment);
    }

    @Test
    public void carePlansFreeFirstSearchSortFilterAndDetail() {
        // Tile 0 is care plans, opened with a free sign-in.
        open(false, 0);
        assertEquals(Arrays.asList("Heart Failure", "Pneumonia", "Stroke"), rows());
        // Under Z to A, Heart Failure stays first while the other two reverse, so the order is not
        // a plain reverse, which would put Stroke first; the test expects free items ahead of the
        // rest.
        menu(R.id.action_z_a, null);
        assertEquals(Arrays.asList("Heart Failure", "Stroke", "Pneumonia"), rows());
        menu(0, "Cardiovascular");
        assertEquals(Arrays.asList("Heart Failure", "Stroke"), rows());
        main.getSearchBar().setText("pneu");
        TestApp.idle();
        assertEquals(Arrays.asList("Pneumonia"), rows());
        // Pneumonia is locked for a free user, so tapping it opens the upgrade screen.
        click("Pneumonia");
        assertTrue(current() instanceof UpgradeFragment);
        main.onBackPressed();
        TestApp.idle();
        main.getSearchBar().setText("");
        TestApp.idle();
        click("Heart Failure");
        ViewPager tabs = current().getView().findViewById(R.id.view_pager);
        // The care-plan detail pager has six tabs; the intervention text and the guideline title
        // are searched in whatever pages the pager has created.
        assertEquals(6, tabs.getAdapter().getCount());
        assertEquals("Weigh the patient daily.", text(tabs, R.id.intervention));
        assertTrue(shows(tabs, "Heart failure guideline"));
    }

    @Test
    public void mnemonicsSearchByTitleOrAcronymAndReaderSteps() {
        open(true, 4);
        // unload matches a mnemonic by its acronym and stroke matches one by its title.
        main.getSearchBar().setText("unload");
        TestApp.idle();
        assertEquals(Arrays.asList("Heart Failure Treatment"), rows());
        main.getSearchBar().setText("stroke");
        TestApp.idle();
        assertEquals(Arrays.asList("Stroke Signs"), rows());
        main.getSearchBar().setText("");
        TestApp.idle();
        click("Medication Rights");
        ViewPager pages = current().getView().findViewById(R.id.pager);
        assertEquals("RIGHT", text(mnemonicPage(pages), R.id.acronym));
        // Pages run UNLOAD, RIGHT, FAST: the tapped mnemonic opens on RIGHT, one next shows FAST,
        // and two previous taps go back past RIGHT to UNLOAD.
        mnemonicPage(pages).findViewById(R.id.next).performClick();
        TestApp.idle();
        assertEquals("FAST", text(mnemonicPage(pages), R.id.acronym));
        mnemonicPage(pages).findViewById(R.id.previous).performClick();
        mnemonicPage(pages).findViewById(R.id.previous).performClick();
        TestApp.idle();
        assertEquals("UNLOAD", text(mnemonicPage(pages), R.id.acronym));
    }

    @Test
    public void imagesSearchAndOpenViewer() {
        // Tile 3 is images; Lung Lobes is locked for a free user and Conduction System is not.
        open(false, 3);
        main.getSearchBar().setText("lung");
        TestApp.idle();
        assertEquals(Arrays.asList("Lung Lobes"), rows());
        click("Lung Lobes");
        assertTrue(current() instanceof UpgradeFragment);
        main.onBackPressed();
        TestApp.idle();
        main.getSearchBar().setText("");
        TestApp.idle();
        click("Conduction System");
        // The viewer is started from the activity, so the intent is read from the activity's
        // shadow.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pathochartsOpenFreeAndGateLocked() {
        // Tile 5 is pathocharts; Asthma is locked for a free user and Diabetes Mellitus opens in a
        // web page.
        open(false, 5);
        assertEquals(Arrays.asList("Diabetes Mellitus", "Asthma", "Hypertension"), rows());
        click("Asthma");
        assertTrue(current() instanceof UpgradeFragment);
        main.onBackPressed();
        TestApp.idle();
        click("Diabetes Mellitus");
        assertTrue(current() instanceof WebViewFragment);
    }

    @Test
    public void audioPlaysFreeItemsThroughPlayerService() {
        // Tracks load until the test lets them; a call the player's state forbids puts it in error, as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, -1));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        open(false, 6);
        click("Crackles");
        // Audio rows start PlayerService through the application; the captured intent is used to
        // build the service by hand.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(PlayerService.class.getName(), service.getComponent().getClassName());
        ServiceController<PlayerService> controller = Robolectric.buildService(PlayerService.class, service).create().startCommand(0, 1);
        TestApp.idle();
        MediaPlayerHelper helper = PlayerService.getInstance().getMediaPlayerHelper();
        MediaPlayer first = helper.getMediaPlayer();
        assertNotNull(first);
        // After one tap, the static list MediaPlayerHelper.sStackFull holds exactly one entry, 71.
        assertEquals(Arrays.asList(71), MediaPlayerHelper.sStackFull);
        // Pause and restore while the track loads leave it loading; a second tap releases it for a new player.
        helper.pause();
        helper.restore();
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(first).getState());
        // A second tap on the same row releases the first player, sending it to END, and creates a
        // new one.
        click("Crackles");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The new player prepares only when its prepared listener is invoked by hand, because of
        // the -1 delay; then it must be playing.
        shadowOf(helper.getMediaPlayer()).invokePreparedListener();
        assertTrue(helper.getMediaPlayer().isPlaying());
        TestApp.idle();
        controller.destroy();
        helper.restore(); // no player left
    }

    @Test
    public void calculatorsOpenFreeAndGateLocked() {
        // Tile 7 is calculators; IV Drip Rate is locked for a free user and Body Mass Index opens
        // a CalculatorFragment.
        open(false, 7);
        click("IV Drip Rate");
        assertTrue(current() instanceof UpgradeFragment);
        main.onBackPressed();
        TestApp.idle();
        click("Body Mass Index");
        assertTrue(current() instanceof CalculatorFragment);
    }

    /**
     * Signs in free or subscribed, fills the store for all eight sections, builds MainActivity and
     * selects the library tab.
     */
    private void home(boolean subscribed) {
        if (subscribed) {
            TestApp.signInSubscribed(false, true, false);
        } else {
            TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        }
        // Each section syncs itself only once a process; here every test starts on an empty store.
        for (int mode = 1; mode <= 8; mode++) {
            // loadInBackground is called directly, so it runs on the test thread and the data is
            // stored before the activity is built.
            new LibraryLoader(RuntimeEnvironment.getApplication(), mode).loadInBackground();
        }
        main = TestApp.main().get();
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_1);
        TestApp.idle();
    }

    private void open(boolean subscribed, int tile) {
        home(subscribed);
        tile(tile);
    }

    /**
     * Scrolls first because findViewHolderForAdapterPosition returns null for rows not laid out;
     * idle lets the scroll lay them out.
     */
    private void tile(int position) {
        RecyclerView tiles = list();
        tiles.scrollToPosition(position);
        TestApp.idle();
        tiles.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content).performClick();
        TestApp.idle();
    }

    /**
     * Fakes a menu choice: the id selects the action, and the title, when given, carries the
     * filter name; the fragment's onOptionsItemSelected is called directly.
     */
    private void menu(int id, String title) {
        RoboMenuItem item = new RoboMenuItem(id);
        item.setTitle(title);
        current().onOptionsItemSelected(item);
        TestApp.idle();
    }

    private Fragment current() {
        return FragmentHelper.getCurrentFragment(main);
    }

    /**
     * Returns the first shown RecyclerView in the current fragment's view, so hidden lists such as
     * those in other pager pages are skipped.
     */
    private RecyclerView list() {
        return find(current().getView(), RecyclerView.class);
    }

    /**
     * Depth-first search that returns the view itself when it has the type and isShown() is true,
     * otherwise the first match among its children in order; null when nothing matches.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the attached children, that is the rows currently laid out, in screen order; rows
     * scrolled off are left out, and every child must hold an R.id.title TextView.
     */
    private List<String> rows() {
        RecyclerView list = list();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.title));
        }
        return titles;
    }

    /**
     * Returns the first laid-out row whose title matches exactly; otherwise it fails with the
     * titles that are shown.
     */
    private View row(String title) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.title).equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + rows());
    }

    /**
     * Clicks the row's content view if it has one, else its root view, else the row itself, then
     * lets the resulting work run.
     */
    private void click(String title) {
        View row = row(title);
        View target = row.findViewById(R.id.content) != null ? row.findViewById(R.id.content) : row.findViewById(R.id.root);
        (target != null ? target : row).performClick();
        TestApp.idle();
    }

    /**
     * Sorts the given list in place in natural order (null comparator) and returns that same list.
     */
    private static List<String> sorted(List<String> list) {
        list.sort(null);
        return list;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The side of the current card that is on screen. */
    private static View cardSide(ViewPager cards) {
        // getRegisteredFragment gives the fragment the adapter holds for the current page; the
        // card's inner pager then gives the face on screen.
        FlashcardFragment card = ((FlashcardsAdapter) cards.getAdapter()).getRegisteredFragment(cards.getCurrentItem());
        ViewPager sides = card.getView().findViewById(R.id.card_pager);
        return ((FlashcardAdapter) sides.getAdapter()).getRegisteredFragment(sides.getCurrentItem()).getView();
    }

    private static View mnemonicPage(ViewPager pages) {
        // Returns the view of the mnemonic fragment registered for the pager's current page.
        return ((MnemonicTabAdapter) pages.getAdapter()).getRegisteredFragment(pages.getCurrentItem()).getView();
    }

    private static String shownText(ViewPager cards) {
        // Text of the card face on screen, read after any flip.
        return text(cardSide(cards), R.id.text);
    }
}
