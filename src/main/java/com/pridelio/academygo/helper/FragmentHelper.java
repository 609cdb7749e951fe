/*
 * Wraps fragment manager calls for the main container and the lesson container. All replace
 * overloads funnel into one method whose Boolean flag chooses among three back stack modes. Back
 * stack entries are named by the fragment's class name, which is also what removeFragment pops by.
 * Every transaction commits allowing state loss, so it goes through even after the activity has
 * saved its state, but it may be lost on restore.
 */
package com.pridelio.academygo.helper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pridelio.academygo.R;

public class FragmentHelper {

    /**
     * Returns whatever fragment currently sits in R.id.container, or null if it is empty.
     */
    public static Fragment getCurrentFragment(FragmentActivity activity){
        return getCurrentFragment(activity, R.id.container);
    }

    public static Fragment getCurrentFragment(FragmentActivity activity, int container){
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    public static void replaceFragmentWithoutAddingToStack(FragmentActivity activity, Fragment fragment){
        replaceFragment(activity, fragment, 0, 0, 0, 0, false, R.id.container);
    }

    public static void replaceFragmentWithoutAddingToStack(FragmentActivity activity, Fragment fragment, int container){
        replaceFragment(activity, fragment, 0, 0, 0, 0, false, container);
    }

    /**
     * Passing null as the flag selects the mode that pops the top entry before pushing a new
     * unnamed one.
     */
    public static void replaceFragmentWithNullStack(FragmentActivity activity, Fragment fragment){
        replaceFragment(activity, fragment, 0, 0, 0, 0, null, R.id.container);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment){
        replaceFragment(activity, fragment, 0, 0, 0, 0, true, R.id.container);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int container){
        replaceFragment(activity, fragment, 0, 0, 0, 0, true, container);
    }

    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        replaceFragment(activity, fragment, enter, exit, popEnter, popExit, true, R.id.container);
    }

    /**
     * With true, an existing entry named after the fragment's class is popped back to, which
     * reuses that fragment, and a new named replace is pushed only if no such entry exists. With
     * null, the top entry is popped and the new fragment is always pushed unnamed. With false, the
     * container is replaced without any back stack entry.
     */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, int enter, int exit, int popEnter, int popExit, Boolean addToBackstack, int container){
        if(addToBackstack == null || addToBackstack){
            String backStateName = addToBackstack == null ? null : fragment.getClass().getName();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Flag 0 keeps the named entry itself and pops only the entries above it; a null name
            // pops just the top entry.
            boolean fragmentPopped = fragmentManager.popBackStackImmediate(backStateName, 0);
            if (addToBackstack == null || !fragmentPopped){
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                transaction.setCustomAnimations(enter, exit, popEnter, popExit);
                transaction.replace(container, fragment);
                transaction.addToBackStack(backStateName);

                transaction.commitAllowingStateLoss();
            }
        }
        else{
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            transaction.replace(container, fragment);

            transaction.commitAllowingStateLoss();
        }
    }

    public static void addLessonFragment(FragmentActivity activity, Fragment fragment, int enter, int exit, int popEnter, int popExit){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Fragments are tagged by simple class name, so a second fragment of the same class
        // replaces the lesson container's content instead of adding another one.
        if(fragmentManager.findFragmentByTag(fragment.getClass().getSimpleName()) != null){ //if fragment exists, replace instead
            fragmentManager.beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit)
                                            .replace(R.id.lesson_container, fragment, fragment.getClass().getSimpleName())
                                            .commitAllowingStateLoss();
        }
        else {
            fragmentManager.beginTransaction().setCustomAnimations(enter, exit, popEnter, popExit)
                                            .add(R.id.lesson_container, fragment, fragment.getClass().getSimpleName())
                                            .commitAllowingStateLoss();
        }
    }

    public static void clearBackStack(FragmentActivity activity){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();

        // A null name with the inclusive flag pops every entry.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void removeFragment(FragmentActivity activity, String fragmentClassName){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Pops down to and including the entry named after the class, which matches the names that
        // replaceFragment gives with true; unlike the immediate pop above, this call is
        // asynchronous.
        fragmentManager.popBackStack(fragmentClassName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public static void removeFragmentById(FragmentActivity activity, int id){
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction().remove(fragmentManager.findFragmentById(id)).commitAllowingStateLoss();
    }

    public static boolean instanceOf(AppCompatActivity activity, Class<? extends Fragment> clazz){
        Fragment fragment = getCurrentFragment(activity);
        // isInstance returns false when the container is empty.
        return clazz.isInstance(fragment);
    }

}
