package app.welmevio.basic2;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

import no.nordicsemi.android.ble.ReadRequest;
import no.nordicsemi.android.ble.ValueChangedCallback;
import no.nordicsemi.android.ble.WaitForValueChangedRequest;
import no.nordicsemi.android.ble.WriteRequest;

/**
 * A single Runnable serves several deferred calls. kind picks the call and fixes the runtime types
 * the Object fields must hold, because run() casts them unchecked. A mismatch throws
 * ClassCastException.
 */
public final class DeferredCall implements Runnable {

    /**
     * The device.
     */
    public final Object device;

    /**
     * The int arg.
     */
    public final int intArg;

    /**
     * The kind.
     */
    public final int kind;

    /**
     * The payload.
     */
    public final Serializable payload;

    /**
     * The target.
     */
    public final Object target;

    /**
     * Instantiates a new deferred call.
     *
     * @param intArg the int arg
     * @param callSign the call sign
     * @param region the region
     * @param grid the grid
     *
     */
    public DeferredCall(final int intArg, final String callSign, final String region,
                        final String grid) {
        // Car-metadata form: always kind 0, with the three strings stored in the target, device
        // and payload fields.
        kind = 0;
        this.intArg = intArg;
        target = callSign;
        device = region;
        payload = grid;
    }

    /**
     * Instantiates a new deferred call.
     *
     * @param target the target
     * @param device the device
     * @param payload the payload
     * @param intArg the int arg
     * @param kind the kind
     */
    public DeferredCall(Object target, BluetoothDevice device, byte[] payload, int intArg,
                        int kind) {
        // Bluetooth form: kind 0 here would send the call to pushCarMetadata and fail its String
        // casts. Use 1 to 3, or any other value to reach WriteRequest.
        this.kind = kind;
        this.target = target;
        this.device = device;
        this.payload = payload;
        this.intArg = intArg;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        // String and byte[] are both Serializable, so either form fits the payload field.
        switch (kind) {
            case 0 -> {
                MainActivity.pushCarMetadata(intArg, (String) target, (String) device,
                        (String) payload);
            }
            case 1 -> {
                ReadRequest.f((ReadRequest) target, (BluetoothDevice) device, (byte[]) payload,
                        intArg);
            }
            case 2 -> {
                ValueChangedCallback.b((ValueChangedCallback) target, (BluetoothDevice) device,
                        (byte[]) payload, intArg);
            }
            case 3 -> {
                WaitForValueChangedRequest.i((WaitForValueChangedRequest) target,
                        (BluetoothDevice) device, (byte[]) payload, intArg);
            }
            default -> {
                WriteRequest.e((WriteRequest) target, (BluetoothDevice) device,
                        (byte[]) payload, intArg);
            }
        }
    }

}
