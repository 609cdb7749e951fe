/*
 * Robolectric test of the free cheat-sheet sign-up form opened from More. The first submit has a
 * first name, no last name, an email of the first form and an unticked agreement box; it must show
 * the last-name, email and box errors while the first-name error stays hidden. The second submit
 * fixes all three, after which the joined view appears and the form fields are hidden.
 */
package com.pridelio.academygo.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FreeCheatsheetsFragmentTest {

    @Test
    public void signUpChecksFieldsThenShowsJoined() {
        MainActivity main = TestApp.main().get();
        TestApp.openFromMore(main, R.id.freeCheatsheets);
        ((TextView) main.findViewById(R.id.firstName)).setText("Ada");
        ((TextView) main.findViewById(R.id.email)).setText("ada@mail");
        main.findViewById(R.id.submit).performClick();
        // Errors toggle between INVISIBLE and VISIBLE; the first name is filled, so only its error
        // stays hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.firstNameError).getVisibility());
        for (int id : new int[]{R.id.lastNameError, R.id.emailError, R.id.boxError}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }

        ((TextView) main.findViewById(R.id.lastName)).setText("Lovelace");
        ((TextView) main.findViewById(R.id.email)).setText("ada@mail.example");
        main.findViewById(R.id.agree).performClick();
        main.findViewById(R.id.submit).performClick();
        // The joined view may appear only after the submit completes, so the test polls for it.
        TestApp.until(() -> main.findViewById(R.id.alreadyJoined).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.firstName).getVisibility());
    }
}
