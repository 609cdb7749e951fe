/*
 * Fades a SearchBar in or out over 200 ms and keeps its visible flag in step. The flag is set
 * before each animation starts, so during the fade it already reflects the target state.
 */
package com.pridelio.academygo.helper.animation;

import android.animation.Animator;
import android.view.View;

import com.pridelio.academygo.view.SearchBar;

/**
 * Fades the search bar in and out over the toolbar and keeps its visible flag.
 */
public class AnimationHelper {

    private static final long DURATION = 200;

    public static void showSearchView(SearchBar searchBar) {
        searchBar.setVisible(true);
        // The cancel must come before VISIBLE is set: a cancelled hide still runs its stop
        // callback, which sets INVISIBLE.
        searchBar.animate().cancel();
        searchBar.setAlpha(0f);
        searchBar.setVisibility(View.VISIBLE);
        // The null listener removes a hide listener left on the view's shared animator, so it
        // cannot fire after a show.
        searchBar.animate().alpha(1f).setDuration(DURATION).setListener(null);
    }

    public static void hideSearch(SearchBar searchBar, SimpleAnimatorListener listener) {
        searchBar.setVisible(false);
        searchBar.animate().cancel();
        searchBar.animate().alpha(0f).setDuration(DURATION).setListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStop(Animator animator) {
                // Runs on end or cancel; INVISIBLE keeps the bar's layout space.
                searchBar.setVisibility(View.INVISIBLE);
                if (listener != null) listener.onAnimationStop(animator);
            }
        });
    }
}
