package a0;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * AudioManager calls from API 31.
 */
public abstract class c_2 {

    /** Makes the device the communication device (API 31). */
    public static void e(AudioManager audioManager, AudioDeviceInfo device) {
        audioManager.setCommunicationDevice(device);
    }
}
