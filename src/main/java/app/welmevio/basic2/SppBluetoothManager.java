/*
 * Keeps a single shared classic Bluetooth RFCOMM link to a push-to-talk microphone and reports its
 * status and button events to native code. connectDevice opens the link through the library
 * Connection with two listeners. On the connected state, the connection listener records the
 * device name, saves its address and sends setup commands. Every received chunk goes to parseData,
 * which turns text or raw bytes into a press or release decision. It calls notifyPttEvent only
 * when that decision differs from the last one reported. isConnected gates all writes and is
 * updated by the listeners, by connectDevice's retry path and by disconnect.
 */
package app.welmevio.basic2;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.psp.bluetoothlibrary.BluetoothListener;
import com.psp.bluetoothlibrary.Connection;

/**
 * Gestionnaire SPP (Bluetooth Classique).
 * Gère la connexion RFCOMM et la détection des appuis PTT.
 */
public class SppBluetoothManager {
    private static final String TAG = "WelmeVio_SPP";
    /**
     * Created lazily by getInstance and cached for the life of the process.
     */
    private static SppBluetoothManager instance;
    
    /**
     * Stays null if MainActivity.instance was null at the first getInstance call. Because the
     * instance is cached, every later connectDevice call then stops with the not-initialized
     * message.
     */
    private Connection connection;
    /**
     * Set true only by the connected state callback. Cleared by disconnect, by the disconnected
     * state and by a failure.
     */
    private boolean isConnected = false;
    private String connectedDeviceName = "";
    /**
     * Last PTT state sent to native code. It starts false, so a release arriving before any press
     * triggers nothing.
     */
    private boolean mLastPttState = false;

    /**
     * These three are JNI methods whose bodies live in native code.
     */
    private native void notifyPttEvent(boolean pressed);
    private native void notifySppStatus(boolean connected, String deviceName);
    private native void notifySppVerbose(String msg);

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized SppBluetoothManager getInstance() {
        if (instance == null) {
            instance = new SppBluetoothManager();
        }
        return instance;
    }

    private SppBluetoothManager() {
        MainActivity activity = MainActivity.instance;
        if (activity != null) {
            connection = new Connection(activity);
        } else {
            Log.e(TAG, "FATAL: MainActivity instance is null.");
        }
    }

    // --- CYCLE DE VIE ---

    public void connectDevice(String address) {
        if (connection == null) {
            sendVerbose("ERR: Bluetooth Engine not initialized");
            return;
        }
        if (address == null || address.isEmpty()) {
            sendVerbose("ERR: Invalid MAC Address");
            return;
        }

        // Closing first also tells native code the status is false before the new attempt starts.
        if (isConnected) {
            sendVerbose("SPP: Closing existing connection before retry...");
            disconnect();
        }

        sendVerbose("SPP: Connecting to " + address + "...");
        try {
            // Connexion avec écouteurs d'événement
            connection.connect(address, false, connectionListener, receiveListener);
        } catch (SecurityException e) {
            sendVerbose("SPP: OS Security Error, permission revoked!");
        }
    }

    /**
     * The status is reset and reported even when connection is null.
     */
    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
        isConnected = false;
        notifySppStatus(false, "");
        sendVerbose("SPP: Disconnected.");
    }

    // --- ÉCOUTEURS (LISTENERS) ---

    private final BluetoothListener.onConnectionListener connectionListener = new BluetoothListener.onConnectionListener() {
        @Override
        public void onConnectionStateChanged(BluetoothSocket bluetoothSocket, int state) {
            // The state codes are the library's values, labelled by the comments beside each case;
            // any other code is ignored.
            switch (state) {
                case 101: // connexion en cours
                    sendVerbose("SPP: State -> CONNECTING");
                    break;
                case 102: // connecté
                    // This must be set before the writes below, because writeToMic and
                    // writeBytesToMic drop data while isConnected is false.
                    isConnected = true;
                    // Falls back to BT-DEVICE when the socket or its remote device is null.
                    connectedDeviceName = (bluetoothSocket != null && bluetoothSocket.getRemoteDevice() != null) 
                                            ? bluetoothSocket.getRemoteDevice().getName() 
                                            : "BT-DEVICE";
                    sendVerbose("SPP: State -> CONNECTED to " + connectedDeviceName);
                    notifySppStatus(true, connectedDeviceName);
                    
                    // Mémorise l'adresse du dernier appareil SPP connecté
                    if (bluetoothSocket != null && bluetoothSocket.getRemoteDevice() != null) {
                        String addressSpp = bluetoothSocket.getRemoteDevice().getAddress();
                        // Relies on MainActivity.instance being non-null at this point; apply()
                        // stores the value asynchronously.
                        MainActivity.instance.getSharedPreferences("WelmeVio_BT", android.content.Context.MODE_PRIVATE)
                            .edit().putString("last_spp_address", addressSpp).apply();
                    }
                    
                    // Initialisation du micro via commandes AT
                    writeToMic("AT+PTT=1\r\n");
                    writeToMic("AT+CACH=1\r\n");
                    
                    // Trame binaire d'initialisation
                    byte[] autoScan = new byte[]{0x02, 0x00, 0x01, 0x03};
                    // This frame is sent as-is after the two text commands, in this order.
                    writeBytesToMic(autoScan);
                    break;
                case 103: // déconnecté
                    isConnected = false;
                    sendVerbose("SPP: State -> DISCONNECTED");
                    notifySppStatus(false, "");
                    break;
            }
        }

        @Override
        public void onConnectionFailed(int errorType) {
            isConnected = false;
            String errorMessage;
            
            // The message goes into notifySppStatus in the device-name slot, so with connected
            // false the second argument carries the failure text.
            switch (errorType) {
                case 201:
                    errorMessage = "Connection Timeout/Refused";
                    break;
                case 202:
                    errorMessage = "RFCOMM Socket Error";
                    break;
                default:
                    errorMessage = "Error Code: " + errorType;
                    break;
            }
            
            sendVerbose("SPP: FAILED (" + errorMessage + ")");
            notifySppStatus(false, errorMessage);
        }
    };

    private final BluetoothListener.onReceiveListener receiveListener = new BluetoothListener.onReceiveListener() {
        @Override
        public void onReceived(String data) {
            if (data != null) {
                // With no raw bytes, only the text rules can decide.
                parseData(data.toUpperCase(), null);
            }
        }

        @Override
        public void onReceived(String data, byte[] rawData) {
            // A null string becomes empty, so the text rules are skipped and only the byte rules
            // apply.
            String safeData = (data != null) ? data.toUpperCase() : "";
            parseData(safeData, rawData);
        }
    };

    // --- LOGIQUE DE DÉTECTION PTT ---

    private void parseData(String data, byte[] raw) {
        // --- LOG BRUT HEXADÉCIMAL DE CHAQUE RÉCEPTION ---
        if (raw != null && raw.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (byte b : raw) {
                // Each byte is written as two uppercase hex digits plus a space, for example 0x0A
                // as 0A. The trailing space is trimmed below.
                sb.append(String.format("%02X ", b));
            }
            Log.d(TAG, "SPP_RAW_IN -> HEX:[" + sb.toString().trim() + "] TXT:[" + (data != null ? data.trim() : "") + "]");
        }

        // A null value means undecided, and an undecided chunk leaves the stored state untouched.
        Boolean pttState = null;

        // 1. Détection via chaîne de caractères
        if (data != null && !data.isEmpty()) {
            // Substring matching, so "PTT=P" anywhere in the text counts. Press patterns are
            // tested first, so text matching both lists counts as a press. The word BUTTON is
            // left out of the "ON" test, so "BUTTON=0" counts as a release.
            String s = data.trim().toUpperCase();
            if (s.equals("1") || s.contains("PTT=P") || s.contains("PTTP") || s.replace("BUTTON", "").contains("ON") || s.contains("DOWN") || s.contains("BUTTON=1") || s.contains("PTT_P")) {
                pttState = true;
            } else if (s.equals("0") || s.contains("PTT=R") || s.contains("PTTR") || s.contains("OFF") || s.contains("UP") || s.contains("BUTTON=0") || s.contains("PTT_R")) {
                pttState = false;
            }
        }

        // 2. Détection via octets bruts
        if (pttState == null && raw != null && raw.length > 0) {
            // Press bytes are searched across the whole array before any release byte, so raw
            // {0x00, 0x01} counts as a press.
            for (byte b : raw) {
                // Masking turns a signed byte into 0 to 255, so byte -1 compares equal to 0xFF.
                int val = b & 0xFF;
                if (val == 0x01 || val == '1' || val == 'P' || val == 0xFF || val == 0x02) { 
                    pttState = true; break;
                }
            }
            if (pttState == null) {
                // Reached only when no press byte exists. For example, raw {0x30} with empty text
                // matches '0' and counts as a release.
                for (byte b : raw) {
                    int val = b & 0xFF;
                    if (val == 0x00 || val == '0' || val == 'R' || val == 0x03 || val == 0x04) {
                        pttState = false; break;
                    }
                }
            }
        }

        // --- DÉCLENCHEMENT SI CHANGEMENT D'ÉTAT ---
        if (pttState != null && pttState.booleanValue() != mLastPttState) {
            mLastPttState = pttState.booleanValue();
            if (pttState) {
                Log.w(TAG, "PTT DÉTECTÉ | État: APPUI");
                notifyPttEvent(true);
            } else {
                Log.w(TAG, "PTT DÉTECTÉ | État: RELACHE");
                notifyPttEvent(false);
            }
        }
    }

    // --- ÉCRITURE ---

    public void writeToMic(String command) {
        // Commands issued while disconnected are silently dropped.
        if (isConnected && connection != null) {
            connection.send(command);
        }
    }

    public void writeBytesToMic(byte[] bytes) {
        if (isConnected && connection != null) {
            connection.send(bytes);
        }
    }

    // --- VERBOSE ISOLÉ ---

    /**
     * Ne transmet à la couche native que les messages d'état, d'échec ou d'erreur.
     */
    public void sendVerbose(String msg) {
        // The match is case-sensitive. So "SPP: State -> CONNECTED to X" is forwarded, but "SPP:
        // Connecting to ..." and "SPP: Disconnected." are not, since neither contains any of the
        // four exact substrings.
        if (msg.contains("State") || msg.contains("Connected") || 
            msg.contains("FAILED") || msg.contains("ERR")) {
            try {
                notifySppVerbose(msg);
            } catch (Exception e) {
                Log.e(TAG, "JNI Error");
            }
        }
    }
}
