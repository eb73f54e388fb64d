/*
 * Carries a device and an int parameter to a static handler method, for either BleManagerCallbacks
 * or a ConnectionObserver, and the kind chooses which method receives them.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

public final class DeviceIntCallbackTask implements BleManagerHandler.CallbackRunnable,
                                             BleManagerHandler.ConnectionObserverRunnable {
    public final int kind;
    public final BluetoothDevice device;
    public final int value;

    public DeviceIntCallbackTask(final BluetoothDevice device, final int param, final int type) {
        kind = type;
        this.device = device;
        value = param;
    }

    @Override
    public void run(final BleManagerCallbacks callbacks) {
        // Kind 0 goes to d and every other kind goes to g, each passing the device, the stored
        // value and the callbacks.
        switch(kind) {
            default:
                BleManagerHandler.g(device, value, callbacks);
                break;

            case 0:
               BleManagerHandler.d(device, value, callbacks);
               break;
        }
    }

    @Override
    public void run(final ConnectionObserver callbacks) {
        // Kinds 1, 3 and 4 each have their own method, and all others, 0 included, go to K. Case 4
        // has no break, but as the last case it simply leaves the switch.
        switch(kind) {
            default:
                BleManagerHandler.K(device, value, callbacks);
                break;

            case 1:
                BleManagerHandler.o(device, value, callbacks);
                break;

            case 3:
                BleManagerHandler.W0(device, value, callbacks);
                break;

            case 4:
                BleManagerHandler.G1(device, value, callbacks);
        }
    }
}
