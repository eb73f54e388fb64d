/*
 * Thin static wrappers that call newer Android APIs directly: reading the key event from an intent
 * with the typed extra lookup, registering a global animator duration-scale listener, and
 * registering a back-gesture callback. Each one simply passes its arguments through to the
 * platform call.
 */
package app.welmevio.basic2;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * CompatUtils — Wrappers autour d'API Android récentes.
 */
public abstract class CompatUtils {

    /** Extract KeyEvent from intent */
    public static Object getKeyEvent(Intent intent) {
        // The overload that takes a class argument checks the extra's type. The result comes back
        // as Object, so callers must cast it to KeyEvent, and it is null when the intent has no
        // such extra.
        return intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent.class);
    }

    /** Register duration scale listener */
    public static void registerDurationScaleListener(ValueAnimator.DurationScaleChangeListener listener) {
        // This is a static registration, so the listener is process-wide rather than tied to one
        // animator.
        ValueAnimator.registerDurationScaleChangeListener(listener);
    }

    /** Register OnBackInvokedCallback */
    public static void registerBackCallback(OnBackInvokedDispatcher dispatcher,
                                             OnBackInvokedCallback callback) {
        // Android API 33 method.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }
}
