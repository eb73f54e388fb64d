/*
 * Starts the app from its activity: onCreate posts a first task to the main looper, and
 * checkPermissionsOn either posts the two service tasks at once or asks for what is missing. When
 * the permission answer comes, it posts the same two tasks whatever that answer is. scanPairedSpp
 * picks one bonded device and hands its address to the SppBluetoothManager singleton.
 * startServicesOn creates the audio pipeline once and starts it, and onStart and onStop resume and
 * suspend that pipeline's microphone once it exists.
 */
package app.welmevio.basic2;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import peldalin.welmevio.basic2.NativeAudioIO;

/**
 * Point d'entrée : permissions, micro SPP appairé et pipeline audio.
 * The native engine sets the m_* flags; NativeAudioIO reads them.
 */
public class MainActivity extends Activity {
    private static final String TAG = "WelmeVio_Main";
    /**
     * The UUID that hasSpp looks for among a bonded device's service UUIDs.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Set in every onCreate to the newest activity and never cleared here.
     */
    public static MainActivity instance;
    public static boolean m_isBluetoothAudioActive;
    public static boolean m_isPhoneCalling;
    public static boolean m_useCarMic;
    public static boolean m_isPttActive;

    /** Created by startServicesOn and kept for the activity's life. */
    private NativeAudioIO audioIO;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Posted to the main looper, so task 0 runs only after onCreate has returned.
        new Handler(Looper.getMainLooper()).post(new MainActivityTask(this, 0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Null until startServicesOn has run, since onCreate only posts the start work; skipping
        // then leaves nothing to resume.
        if (audioIO != null) {
            audioIO.resumeMicForForeground();
        }
    }

    @Override
    protected void onStop() {
        // Only the microphone is suspended; audioIO itself is not stopped here, so the pipeline
        // stays in place for onStart.
        if (audioIO != null) {
            audioIO.suspendMicForBackground();
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // SPP and audio handle a refusal themselves, so both start whatever the answer.
        postServices(this);
    }

    // --- DÉMARRAGE ---

    static void checkPermissionsOn(MainActivity activity) {
        // Collects only permissions not yet granted, so the request never asks for one already
        // held.
        List<String> missing = new ArrayList<>();
        if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.RECORD_AUDIO);
        }
        // BLUETOOTH_CONNECT is a runtime permission from API 31 (S) on; below that level the check
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && activity.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        // With nothing missing, the services are posted at once, and no permission dialog or
        // onRequestPermissionsResult follows.
        if (missing.isEmpty()) {
            postServices(activity);
        } else {
            Log.w(TAG, "Permissions manquantes : " + missing);
            // Request code 1; onRequestPermissionsResult ignores the code.
            activity.requestPermissions(missing.toArray(new String[0]), 1);
        }
    }

    /**
     * Posts task kinds 1 then 2; the main looper runs them in that order, each after the caller
     * returns.
     */
    private static void postServices(MainActivity activity) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new MainActivityTask(activity, 1));
        handler.post(new MainActivityTask(activity, 2));
    }

    static void scanPairedSpp(MainActivity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            Log.w(TAG, "SPP: no Bluetooth adapter");
            return;
        }
        // The address stored under last_spp_address, or null when none is stored; a null matches
        // no device address.
        String lastAddress = activity.getSharedPreferences("WelmeVio_BT", Context.MODE_PRIVATE)
                .getString("last_spp_address", null);
        BluetoothDevice chosen = null;
        try {
            // The remembered device wins while it is still paired; else the first SPP device.
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // A remembered match ends the scan even if an earlier SPP device was already
                // chosen, and it is taken without checking its UUIDs.
                if (device.getAddress().equals(lastAddress)) {
                    chosen = device;
                    break;
                }
                // Only the first SPP device is kept; later ones never replace it.
                if (chosen == null && hasSpp(device)) {
                    chosen = device;
                }
            }
        } catch (SecurityException e) {
            // Both getBondedDevices and getUuids can throw without BLUETOOTH_CONNECT on API 31 and
            // up; the scan then gives up and nothing connects.
            Log.w(TAG, "SPP: Bluetooth permission refused");
            return;
        }
        if (chosen == null) {
            Log.w(TAG, "SPP: no paired SPP device");
            return;
        }
        // Only the address is passed; the manager looks up and connects the device itself.
        SppBluetoothManager.getInstance().connectDevice(chosen.getAddress());
    }

    private static boolean hasSpp(BluetoothDevice device) {
        // getUuids returns null when the device's services are not cached, and that counts as no
        // SPP.
        ParcelUuid[] uuids = device.getUuids();
        if (uuids == null) return false;
        for (ParcelUuid uuid : uuids) {
            if (SPP_UUID.equals(uuid.getUuid())) return true;
        }
        return false;
    }

    static void startServicesOn(MainActivity activity) {
        // Created once per activity, so a later call reuses the same pipeline and only calls start
        // again.
        if (activity.audioIO == null) {
            activity.audioIO = new NativeAudioIO(activity);
        }
        activity.audioIO.start();
    }
}
