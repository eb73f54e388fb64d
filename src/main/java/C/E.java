package C;

import android.media.AudioAttributes;

/**
 * AudioAttributes settings from API 29.
 */
public abstract class E {

    /** Lets other apps capture this app's playback (API 29). */
    public static void n(AudioAttributes.Builder builder) {
        builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
    }
}
