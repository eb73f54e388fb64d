/*
 * A Runnable that captures a target, a device and a payload so that a call can be made later on
 * whatever thread runs it. Each constructor fixes the kind, which run() uses to cast the untyped
 * fields back to their real types.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

public final class DeferredRequestTask implements Runnable {
    /**
     * Holds the BleManagerHandler for kind 0 or the WaitForReadRequest for kind 1.
     */
    public final Object handler;
    public final BluetoothDevice device;
    /**
     * Holds the ConnectionPriorityRequest for kind 0 or the read value bytes for kind 1.
     */
    public final Object request;
    public final int kind;

    public DeferredRequestTask(final BleManagerHandler handler, final ConnectionPriorityRequest request, final BluetoothDevice device) {
        this.kind = 0;
        this.handler = handler;
        this.request = request;
        this.device = device;
    }

    public DeferredRequestTask(final WaitForReadRequest handler, final BluetoothDevice device, final byte[] value) {
        this.kind = 1;
        this.handler = handler;
        this.device = device;
        this.request = value;
    }

    @Override
    public final void run() {
        // The kind is only ever 0 or 1, because each constructor sets it, so the default branch is
        // the WaitForReadRequest path.
        switch (kind) {
            default:
                WaitForReadRequest.j((WaitForReadRequest) handler, device,(byte[]) request);
                break;

            case 0:
                BleManagerHandler.g1((BleManagerHandler)handler, (ConnectionPriorityRequest) request, device);
                break;
        }
    }
}
