/*
 * Implements every NineOldAndroids Animator.AnimatorListener callback by writing a debug log line
 * naming the callback and the animator. Subclasses can override only the callbacks they need while
 * the others keep logging.
 */
package zalveza.meretoons.utils;

import android.util.Log;

import com.nineoldandroids.animation.Animator;

public class NineOldAnimatorListener implements Animator.AnimatorListener {
    /**
     * One tag is shared by all four log lines.
     */
    private static final String TAG = "NineOldAnimatorListener";

    @Override
    public void onAnimationStart(Animator animator) {

        Log.d(TAG, "onAnimationStart() called with: " + "animator = [" + animator + "]");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Log.d(TAG, "onAnimationEnd() called with: " + "animator = [" + animator + "]");

    }

    @Override
    public void onAnimationCancel(Animator animator) {
        Log.d(TAG, "onAnimationCancel() called with: " + "animator = [" + animator + "]");

    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        Log.d(TAG, "onAnimationRepeat() called with: " + "animator = [" + animator + "]");

    }
}
