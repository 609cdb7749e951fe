package com.pridelio.academygo.activity;

import static org.junit.Assert.assertTrue;

import com.pridelio.academygo.R;
import com.pridelio.academygo.TestApp;
import com.pridelio.academygo.flow.lesson.CoursesFragment;
import com.pridelio.academygo.flow.more.MoreFragment;
import com.pridelio.academygo.fragment.library.ClinicalLibraryFragment;
import com.pridelio.academygo.fragment.npq.NpqFragment;
import com.pridelio.academygo.helper.FragmentHelper;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarTabsSwitchScreens() {
        MainActivity main = TestApp.main().get();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof CoursesFragment);

        BottomNavigationView bar = main.findViewById(R.id.bottomBar);
        bar.setSelectedItemId(R.id.tab_1);
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof ClinicalLibraryFragment);
        bar.setSelectedItemId(R.id.tab_2);
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof NpqFragment);
        bar.setSelectedItemId(R.id.tab_4);
        TestApp.idle();
        assertTrue(FragmentHelper.getCurrentFragment(main) instanceof MoreFragment);
    }
}
