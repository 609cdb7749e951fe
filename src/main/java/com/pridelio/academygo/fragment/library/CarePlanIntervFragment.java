/*
 * Shows the interventions of one care plan as a vertical list. The fragment opens its own Realm
 * instance in onCreateView and closes it in onDestroyView. The live intervention list given to
 * CarePlanIntervAdapter therefore stays readable only while that instance is open.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.CarePlanIntervAdapter;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.model.library.CarePlan;

import io.realm.Realm;

public class CarePlanIntervFragment extends Fragment {

    private static final String ARGUMENT_CARE_PLAN_ID = "com.pridelio.academygo.fragment.library.CarePlanIntervFragment.ARGUMENT_CARE_PLAN_ID";

    /**
     * Owned by this fragment for one view lifetime: opened in onCreateView and closed in
     * onDestroyView.
     */
    private Realm mRealm;

    /**
     * The id must belong to a stored CarePlan, because onCreateView reads its interventions from
     * the findFirst result without a null check.
     */
    public static CarePlanIntervFragment newInstance(int carePlanId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_CARE_PLAN_ID, carePlanId);

        CarePlanIntervFragment fragment = new CarePlanIntervFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackgroundSecondary));

        // Create realm instance
        mRealm = Realm.getDefaultInstance();

        // Get care plan
        CarePlan carePlan = mRealm
                .where(CarePlan.class)
                .equalTo("id", getArguments().getInt(ARGUMENT_CARE_PLAN_ID))
                .findFirst();

        // Setup views
        RecyclerView recycler = view.findViewById(R.id.recycler);
        // With clipToPadding off, the 4 dp top and bottom padding adds space at both ends of the
        // list while items still scroll through it.
        recycler.setClipToPadding(false);
        recycler.setPadding(0, DisplayHelper.dpToPx(getContext(), 4), 0, DisplayHelper.dpToPx(getContext(), 4));
        recycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recycler.setAdapter(new CarePlanIntervAdapter(getContext(), carePlan.getInterventions()));

        return view;
    }

    @Override
    public void onDestroyView() {
        // The null and isClosed checks skip closing when the Realm was never opened or is already
        // closed. After closing, the care plan's interventions can no longer be read.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

        super.onDestroyView();
    }

}
