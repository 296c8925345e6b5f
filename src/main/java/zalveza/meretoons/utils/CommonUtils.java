package zalveza.meretoons.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtils {

    public static boolean isNotLowerVersion(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * A fade of the view's alpha: in (0 to 1) when visible, out (1 to 0) otherwise. The caller sets
     * duration and starts it.
     */
    public static Animator[] getAnimators(View view, boolean visible) {
        float from = visible ? 0f : 1f;
        return new Animator[]{ObjectAnimator.ofFloat(view, "alpha", from, 1f - from)};
    }

    public static void closeKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
