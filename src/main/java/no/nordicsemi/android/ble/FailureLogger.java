/*
 * Serves two roles over one payload. As a Loggable it builds a message from the payload according
 * to the type, and as a FailCallback it forwards a failure to the payload as a RequestQueue.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.FailCallback;

public final class FailureLogger implements BleManagerHandler.Loggable, FailCallback {
    public final int type;
    public final Object payload;

    public FailureLogger(final int type, final Object payload) {
        this.type = type;
        this.payload = payload;
    }

    @Override
    public String log() {
        // Type 0 expects a SleepRequest and type 1 a ConnectRequest. Any other type expects a
        // SecurityException, whose localized message is returned.
        switch (type) {
            case 0:
                return BleManagerHandler.r1((SleepRequest)payload);

            case 1:
                return BleManagerHandler.B((ConnectRequest)payload);

            default:
                final SecurityException exception = (SecurityException) payload;
                return exception.getLocalizedMessage();
        }
    }

    /**
     * Ignores the type and always casts the payload to RequestQueue, so only instances built with
     * a queue payload can act as a FailCallback.
     */
    @Override
    public void onRequestFailed(final BluetoothDevice device, final int status) {
        ((RequestQueue) payload).notifyFail(device, status);
    }
}
