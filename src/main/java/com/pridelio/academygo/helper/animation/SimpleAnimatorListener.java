/*
 * Adapts Animator.AnimatorListener to a single onAnimationStop hook for subclasses to override,
 * called at most once per start whether the animation ends or is cancelled.
 */
package com.pridelio.academygo.helper.animation;

import android.animation.Animator;

/**
 * An AnimatorListener that does nothing; onAnimationStop runs once when the animation ends or is
 * cancelled.
 */
public class SimpleAnimatorListener implements Animator.AnimatorListener {

    /**
     * Guards against a double call, because a cancelled animator reports cancel and then end.
     */
    private boolean mStopped;

    public void onAnimationStop(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        // Reset on each start so a reused listener fires again.
        mStopped = false;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (!mStopped) {
            mStopped = true;
            onAnimationStop(animator);
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Routed through onAnimationEnd so the mStopped guard applies.
        onAnimationEnd(animator);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
