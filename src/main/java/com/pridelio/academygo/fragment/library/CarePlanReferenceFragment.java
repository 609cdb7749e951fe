/*
 * Shows the references of one care plan as a vertical list and opens a reference's link when it is
 * tapped. Like the interventions tab, it opens its own Realm instance in onCreateView and closes
 * it in onDestroyView. The live reference list given to CarePlanResourcesAdapter is usable only
 * while that instance is open.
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
import com.pridelio.academygo.adapter.library.CarePlanResourcesAdapter;
import com.pridelio.academygo.helper.DisplayHelper;
import com.pridelio.academygo.helper.IntentHelper;
import com.pridelio.academygo.model.library.CarePlan;
import com.pridelio.academygo.model.library.Reference;

import io.realm.Realm;

public class CarePlanReferenceFragment extends Fragment {

    private static final String ARGUMENT_CARE_PLAN_ID = "com.pridelio.academygo.fragment.library.CarePlanReferenceFragment.ARGUMENT_CARE_PLAN_ID";

    /**
     * Owned by this fragment for one view lifetime: opened in onCreateView and closed in
     * onDestroyView.
     */
    private Realm mRealm;

    /**
     * The id must belong to a stored CarePlan, because onCreateView reads its references from the
     * findFirst result without a null check.
     */
    public static CarePlanReferenceFragment newInstance(int carePlanId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_CARE_PLAN_ID, carePlanId);

        CarePlanReferenceFragment fragment = new CarePlanReferenceFragment();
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
        recycler.setAdapter(new CarePlanResourcesAdapter(getContext(), carePlan.getReferences(), new CarePlanResourcesAdapter.ActionListener() {
            @Override
            public void onItemClick(Reference reference) {
                // A reference with an empty link does nothing when tapped; any other link is
                // handed to IntentHelper.openUrl with the hosting activity.
                if (!reference.getLink().isEmpty()) {
                    IntentHelper.openUrl(getActivity(), reference.getLink());
                }
            }
        }));

        return view;
    }

    @Override
    public void onDestroyView() {
        // The null and isClosed checks skip closing when the Realm was never opened or is already
        // closed. After closing, the references list and the Reference objects passed to the click
        // listener can no longer be read.
        if (mRealm != null && !mRealm.isClosed()) {
            mRealm.close();
        }

        super.onDestroyView();
    }

}
