/*
 * Shows the clinical library as a grid of tiles and opens the matching library screen when a tile
 * is tapped. The tile adapter reports only a position. The click listener maps positions 0 to 7
 * onto eight screens, and the chosen one replaces the current fragment through FragmentHelper with
 * slide animations. The column count is fixed from the orientation when the view is built.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.ClinicalLibraryTilesAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.FragmentHelper;

public class ClinicalLibraryFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clinical_library, null);
        setAppBar(R.string.library, false, 1);
        RecyclerView tiles = view.findViewById(R.id.recycler);
        // Two columns in portrait and three otherwise. The orientation is read when the view is
        // created.
        tiles.setLayoutManager(new StaggeredGridLayoutManager(
                DisplayHelper.isOrientationPortrait(getMama()) ? 2 : 3, StaggeredGridLayoutManager.VERTICAL));
        // The adapter reports taps only by position, so the order of the branches below must match
        // the order in which the adapter lays out its tiles.
        tiles.setAdapter(new ClinicalLibraryTilesAdapter(getActivity(), new ClinicalLibraryTilesAdapter.ActionListener() {
            @Override
            public void onItemClick(int position) {
                BaseFragment baseFragment = null;
                // Each branch also requires that the current fragment is not already that screen,
                // so a screen is never replaced by a fresh copy of itself.
                if (position == 0 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof CarePlansFragment)) {
                    baseFragment = new CarePlansFragment();
                } else if (position == 1 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof CheatSheetsFragment)) {
                    baseFragment = new CheatSheetsFragment();
                } else if (position == 2 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof FlashcardCategoriesFragment)) {
                    baseFragment = new FlashcardCategoriesFragment();
                } else if (position == 3 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof ImagesFragment)) {
                    baseFragment = new ImagesFragment();
                } else if (position == 4 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof MnemonicsFragment)) {
                    baseFragment = new MnemonicsFragment();
                } else if (position == 5 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof PathochartsFragment)) {
                    baseFragment = new PathochartsFragment();
                } else if (position == 6 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof AudioDatabaseFragment)) {
                    baseFragment = new AudioDatabaseFragment();
                } else if (position == 7 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof CalculatorsFragment)) {
                    baseFragment = new CalculatorsFragment();
                }
                // A position outside 0 to 7, or a tap on the screen already shown, leaves
                // baseFragment null, and nothing is replaced.
                if (baseFragment != null) {
                    // The first animation pair slides the new screen in from the right and the old
                    // one out to the left. The second pair is the mirror image.
                    FragmentHelper.replaceFragment(getActivity(), baseFragment,
                            R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }
        }));
        addLessonCollapseObserver(tiles, 2);
        return view;
    }
}
