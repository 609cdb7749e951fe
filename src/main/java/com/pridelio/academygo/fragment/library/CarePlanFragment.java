/*
 * Shows one care plan as tabbed pages, looking it up by the id passed to newInstance. A
 * CarePlanTabAdapter built on the child fragment manager feeds a ViewPager, and a TabLayout is
 * bound to that pager. The child fragment manager makes the tab fragments belong to this fragment.
 * getPager exposes the pager to code that needs to move between tabs.
 */
package com.pridelio.academygo.fragment.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pridelio.academygo.R;
import com.pridelio.academygo.adapter.library.CarePlanTabAdapter;
import com.pridelio.academygo.fragment.core.BaseFragment;
import com.pridelio.academygo.model.library.CarePlan;

public class CarePlanFragment extends BaseFragment {

    private static final String ARGUMENT_CARE_PLAN_ID = "com.pridelio.academygo.fragment.library.CarePlanFragment.ARGUMENT_CARE_PLAN_ID";

    private CarePlan mCarePlan;

    private CarePlanTabAdapter mTabAdapter;

    private ViewPager mPager;

    public ViewPager getPager() {
        return mPager;
    }

    /**
     * The id goes into the arguments Bundle, so it survives recreation by the framework. It must
     * match a stored CarePlan, because onCreateView calls getFixedTitle on the findFirst result
     * without a null check.
     */
    public static CarePlanFragment newInstance(int carePlanId) {
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_CARE_PLAN_ID, carePlanId);

        CarePlanFragment fragment = new CarePlanFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getMama().getToolbarLayout().setElevation(0);

        // Inflate view
        View view =  inflater.inflate(R.layout.fragment_care_plan, null);

        // Get care plan
        mCarePlan = realm()
                .where(CarePlan.class)
                .equalTo("id", getArguments().getInt(ARGUMENT_CARE_PLAN_ID))
                .findFirst();

        // Set app bar
        setAppBar(mCarePlan.getFixedTitle(), true, 1);

        // Setup tabs
        mTabAdapter = new CarePlanTabAdapter(getMama(), mCarePlan, getChildFragmentManager());
        mPager = view.findViewById(R.id.view_pager);
        mPager.setAdapter(mTabAdapter);
        // Keeps up to five pages on each side of the current tab alive, so tab fragments are not
        // destroyed and rebuilt while swiping.
        mPager.setOffscreenPageLimit(5);
        TabLayout tabLayout = view.findViewById(R.id.tab_layout);
        // From here on, tab titles and the selected tab follow the pager and its adapter.
        tabLayout.setupWithViewPager(mPager);

        // Add lesson collapse observer
        addLessonCollapseObserver(mPager, 0);

        return view;
    }

}
