/*
 * A Runnable that defers a call on the handler with a request and a device, and the kind given at
 * construction picks between two static handler methods.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

public final class RequestDispatchTask implements Runnable {
    public final BleManagerHandler handler;
    public final Request request;
    public final BluetoothDevice device;
    public final int kind;

    public RequestDispatchTask(final BleManagerHandler handler, final Request request, final BluetoothDevice device, final int type) {
        this.kind = type;
        this.handler = handler;
        this.request = request;
        this.device = device;
    }

    @Override
    public final void run() {
        // Kind 0 goes to p0, and all other kinds go to k0 with the same three arguments.
        switch (kind) {
            default:
                BleManagerHandler.k0(handler, request, device);
                break;

            case 0:
                BleManagerHandler.p0(handler, request, device);
                break;
        }
    }
}
