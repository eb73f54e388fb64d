/*
 * A general Runnable that pairs a kind code with two untyped slots, target and argument. In run()
 * it casts them to the types that kind expects and then calls a static method. Kinds 1 to 3
 * deliver a stored runnable to a callbacks object or an observer, and the remaining kinds act on a
 * request or the handler.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.observer.BondingObserver;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public DispatchTask(final int kind, final Object target, final Object arg) {
        this.kind = kind;
        this.target = target;
        argument = arg;
    }

    /**
     * Sets kind 4 directly. Here the slots are swapped compared with kinds 5, 6 and the default,
     * so the request sits in argument and the device in target.
     */
    public DispatchTask(final PhyRequest argument, final BluetoothDevice target) {
        kind = 4;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final void run() {

        // The general constructor does not check that its slots match the kind, so a mismatch
        // throws ClassCastException here. Any kind outside 0 to 6 runs the WriteRequest branch.
        switch (kind) {
            default:
                WriteRequest.f((WriteRequest)target,(BluetoothDevice) argument);
                break;

            case 0:
                BleManagerHandler.k((BleManagerHandler)target, (PhyRequest) argument);
                break;

            case 1:
                BleManagerHandler.M0((BleManagerHandler.CallbackRunnable) target, (BleManagerCallbacks) argument);
                break;

            case 2:
                BleManagerHandler.O((BleManagerHandler.BondingObserverRunnable) target, (BondingObserver) argument);
                break;

            case 3:
                BleManagerHandler.w1((BleManagerHandler.ConnectionObserverRunnable)target, (ConnectionObserver) argument);
                break;

            case 4:
               PhyRequest.f((PhyRequest) argument, (BluetoothDevice)target);
               break;

            case 5:
                TimeoutableRequest.e( (BluetoothDevice)argument, (TimeoutableRequest)target);
                break;

            case 6:
                WaitForReadRequest.i((WaitForReadRequest)target, (BluetoothDevice)argument);
                break;
        }
    }
}
