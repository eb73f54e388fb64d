/*
 * Adapts a DataReceivedCallback to one of two static handler methods. onDataReceived passes the
 * stored handler together with the device and data, and the kind fixed at construction selects
 * which method gets them.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

public final class DataReceivedForwarder implements DataReceivedCallback {
    public final BleManagerHandler handler;
    public final int kind;

    public DataReceivedForwarder(final BleManagerHandler handler, final int type) {
        this.kind = type;
        this.handler = handler;
    }


    @Override
    public final void onDataReceived(final BluetoothDevice device, final Data data) {
        // Kind 0 goes to J1, and every other kind, negative values included, goes to b1.
        switch (kind) {
            default:
                BleManagerHandler.b1(handler, device, data);
                break;

            case 0:
                BleManagerHandler.J1(handler, device, data);
                break;
        }
    }
}
