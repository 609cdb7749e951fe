/*
 * Robolectric test that reaches the upgrade screen from a locked quiz row and checks what it
 * shows. After sign-in it waits until six Product rows are stored, opens the second tab, taps the
 * third quiz row and confirms the dialog that appears. It then checks the hidden toolbar, the main
 * price and three tiles, each with a title, a price and a check or close icon. Finally it opens
 * the legal page and returns, watching the toolbar and status-bar colour switch each way. The
 * varargs text helper walks a chain of ids from the window's decor view.
 */
package com.pridelio.academygo.flow.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;
import com.pridelio.academygo.fragment.WebViewFragment;
import com.pridelio.academygo.helper.FragmentHelper;
import com.pridelio.academygo.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class UpgradeFragmentTest {

    /** A locked item (quizzes, no NPQ subscription) opens the upgrade screen; its tiles, prices and legal page; leaving restores the bars. */
    @Test
    public void lockedItemOpensUpgradeScreen() {
        TestApp.signIn(TestApp.EMAIL, TestApp.PASSWORD);
        MainActivity main = TestApp.main().get();
        // Prices come from stored Product rows, so the poll waits for all six before the screen
        // opens; each poll opens and closes its own Realm instance.
        TestApp.until(() -> {
            Realm realm = Realm.getDefaultInstance();
            long saved = realm.where(Product.class).count();
            realm.close();
            return saved == 6;
        });
        ((BottomNavigationView) main.findViewById(R.id.bottomBar)).setSelectedItemId(R.id.tab_2);
        TestApp.idle();
        RecyclerView list = main.findViewById(R.id.rv_quiz_review);
        // findViewHolderForAdapterPosition returns a holder only for a laid-out row, so the third
        // row must already be on screen; the click goes to its inner content view.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(com.google.android.material.R.id.content).performClick();
        // The locked row answers with a dialog; its positive button leads to the upgrade screen.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        TestApp.idle();

        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof UpgradeFragment);
        // The upgrade screen hides the toolbar as INVISIBLE, not GONE, so its layout space is
        // kept.
        assertEquals(View.INVISIBLE, main.getToolbarLayout().getVisibility());
        assertEquals("$24.99", text(main, R.id.price));
        assertTile(main, R.id.tile_0, R.string.pridelio_premium, R.drawable.ic_upgrade_check, "$24.99");
        assertTile(main, R.id.tile_1, R.string.unlimited, R.drawable.ic_upgrade_check, "$29.00");
        assertTile(main, R.id.tile_2, R.string.standard, R.drawable.ic_upgrade_close, "$15.00");

        main.findViewById(R.id.legal).performClick();
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof WebViewFragment);
        assertEquals(View.VISIBLE, main.getToolbarLayout().getVisibility());
        // While the legal page shows, the toolbar is visible and the status bar is white; after
        // back it returns to windowBackgroundSecondary.
        assertEquals(ContextCompat.getColor(main, android.R.color.white), main.getWindow().getStatusBarColor());
        main.onBackPressed();
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof UpgradeFragment);
        assertEquals(ContextCompat.getColor(main, R.color.windowBackgroundSecondary), main.getWindow().getStatusBarColor());
    }

    /**
     * Checks one tile: its title string, its price text, and the start-side compound drawable of
     * its adv2 row, compared by the resource id the shadow records for that drawable.
     */
    private static void assertTile(MainActivity main, int tile, int title, int icon, String price) {
        assertEquals(main.getString(title), text(main, tile, R.id.title));
        assertEquals(price, text(main, tile, R.id.price));
        Drawable check = ((TextView) main.findViewById(tile).findViewById(R.id.adv2)).getCompoundDrawablesRelative()[0];
        assertEquals(icon, Shadows.shadowOf(check).getCreatedFromResId());
    }

    /**
     * Each id is searched inside the view found for the one before it, so text(main, tile,
     * R.id.title) reads only that tile's title. The empty string comes back only when the last
     * lookup finds nothing; a miss earlier in the chain makes the next findViewById call throw.
     */
    private static String text(MainActivity main, int... ids) {
        View view = main.getWindow().getDecorView();
        for (int id : ids) view = view.findViewById(id);
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
