/*
 * Checks three wrappers in CompatUtils against the platform state each one leaves behind. These
 * are the key event read from an intent's extra, a duration scale listener that the platform can
 * afterwards unregister, and a back callback found in the activity dispatcher's list at default
 * priority.
 */
package app.welmevio.basic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.util.Pair;
import android.view.KeyEvent;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The three API 33 wrappers, each through the platform call it wraps. */
@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {

    @Test
    public void keyEventComesFromTheIntentOrNull() {
        // A key event under EXTRA_KEY_EVENT, as a media button intent carries it.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);

        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, ((KeyEvent) CompatUtils.getKeyEvent(intent)).getKeyCode());
        // Without the extra, the wrapper returns null rather than throwing.
        assertNull(CompatUtils.getKeyEvent(new Intent(Intent.ACTION_MEDIA_BUTTON)));
    }

    @Test
    public void listenerAndBackCallbackStayRegistered() {
        ValueAnimator.DurationScaleChangeListener listener = scale -> { };
        CompatUtils.registerDurationScaleListener(listener);
        // Unregistering returns true only for a listener that was registered, so this proves the
        // wrapper registered it.
        assertTrue(ValueAnimator.unregisterDurationScaleChangeListener(listener));

        // As android:enableOnBackInvokedCallback in the app's manifest.
        RuntimeEnvironment.getApplication().getApplicationInfo().setEnableOnBackInvokedCallback(true);
        // Built after the flag is set, so the activity's dispatcher is created with the flag
        // already in effect.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OnBackInvokedDispatcher dispatcher = activity.getOnBackInvokedDispatcher();
        OnBackInvokedCallback callback = () -> { };
        CompatUtils.registerBackCallback(dispatcher, callback);
        // An activity's dispatcher keeps each callback with its priority until its window takes them.
        List<Pair<OnBackInvokedCallback, Integer>> held = ReflectionHelpers.getField(dispatcher, "mCallbacks");
        // The callback must be held with PRIORITY_DEFAULT, the priority the wrapper registers it
        // with.
        assertTrue(held.contains(Pair.create(callback, OnBackInvokedDispatcher.PRIORITY_DEFAULT)));
    }
}
