/*
 * Supplies six fixed tabs for one care plan. Positions 0–3 are web-content pages built from the
 * plan's text fields. Position 4 shows nursing interventions and position 5 shows references, both
 * looked up by the plan id. getItem, getPageTitle and getCount must agree on this order.
 * instantiateItem and destroyItem keep a map of the fragments currently alive, so callers can
 * reach a live page.
 */
package com.pridelio.academygo.adapter.library;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.pridelio.academygo.R;
import com.pridelio.academygo.fragment.WebContentFragment;
import com.pridelio.academygo.fragment.library.CarePlanIntervFragment;
import com.pridelio.academygo.fragment.library.CarePlanReferenceFragment;
import com.pridelio.academygo.model.library.CarePlan;

public class CarePlanTabAdapter extends FragmentPagerAdapter {
    private final Context mContext;
    private CarePlan mCp;
    /**
     * Holds only fragments between instantiateItem and destroyItem, keyed by position.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public CarePlanTabAdapter(Context context, CarePlan carePlan, FragmentManager fm) {
        super(fm);
        this.mContext = context;
        this.mCp = carePlan;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 3 merges two fields into one HTML page, each under a bold heading separated by
        // line breaks. Any position from 5 up falls through to the references fragment.
        return position < 4 ? WebContentFragment.newInstance(position,
                (position == 0) ? mCp.getPathophysiology() :
                        ((position == 1) ? mCp.getEtiology() :
                                ((position == 2) ? mCp.getDesiredOutcome() :
                                        "<b>Subjective Data</b><br />" + mCp.getSubjectiveData() + "<br /><b>Objective Data</b><br />" + mCp.getObjectiveData()))) :
                (position == 4 ? CarePlanIntervFragment.newInstance(mCp.getId()) : CarePlanReferenceFragment.newInstance(mCp.getId()));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles follow the same position order as getItem; positions from 5 up get the references
        // title.
        return mContext.getString((position == 0) ? R.string.pathophysiology :
                ((position == 1) ? R.string.etiology :
                        ((position == 2) ? R.string.desiredOutcome :
                                (position == 3 ? R.string.subj_obj_data :
                                        position == 4 ? R.string.nursing_intervention : R.string.references))));
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds instead of
        // calling getItem. Recording its result means the map tracks the instance actually on
        // screen.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns the fragment currently instantiated at the given position,
     * cast to WebContentFragment.
     */
    public WebContentFragment getRegisteredFragment(int position) {
        // Returns null when no fragment is currently instantiated at that position.
        return (WebContentFragment) registeredFragments.get(position);
    }

    @Override
    public int getCount() {
        // Must match the six branches in getItem and getPageTitle.
        return 6;
    }
}
