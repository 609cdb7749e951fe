/*
 * Shows the main tiles in a vertical RecyclerView and turns a tile tap into a fragment
 * replacement. Taps at positions 0, 1 and 2 open CoursesFragment, ClinicalLibraryFragment and
 * NpqFragment through FragmentHelper; any other position does nothing.
 */
package com.pridelio.academygo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.MainTilesAdapter;
import com.pridelio.academygo.flow.lesson.CoursesFragment;
import com.pridelio.academygo.fragment.library.ClinicalLibraryFragment;
import com.pridelio.academygo.fragment.npq.NpqFragment;
import com.pridelio.academygo.helper.FragmentHelper;

@Deprecated
public class MainFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);

        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        MainTilesAdapter adapter = new MainTilesAdapter(getActivity(), new MainTilesAdapter.ActionListener() {
            @Override
            public void onItemClick(int position) {
                // Each branch first checks the type of the current fragment, so tapping the tile
                // for the screen already shown doesn't replace it with a fresh copy. For example,
                // position 1 while ClinicalLibraryFragment is current falls through every branch
                // and nothing happens.
                if (position == 0 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof CoursesFragment)) {
                    FragmentHelper.replaceFragment(getActivity(), new CoursesFragment());
                } else if (position == 1 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof
                        ClinicalLibraryFragment)) {
                    FragmentHelper.replaceFragment(getActivity(), new ClinicalLibraryFragment());
                } else if (position == 2 && !(FragmentHelper.getCurrentFragment(getActivity()) instanceof
                        NpqFragment)) {
                    FragmentHelper.replaceFragment(getActivity(), new NpqFragment());
                }
            }
        });
        recyclerView.setAdapter(adapter);

        return view;
    }

}
