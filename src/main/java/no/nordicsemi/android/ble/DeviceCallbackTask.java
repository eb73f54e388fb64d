/*
 * One object serves as a task for three kinds of listener: BleManagerCallbacks, BondingObserver
 * and ConnectionObserver. It stores a device and a type code, and each run overload switches on
 * that code to call a static method with the device and the listener it was given. Each code is
 * named in at most one overload's switch. Under the other two overloads that code falls to their
 * default branch.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.observer.BondingObserver;
import no.nordicsemi.android.ble.observer.ConnectionObserver;

public final class DeviceCallbackTask implements BleManagerHandler.CallbackRunnable,
                                          BleManagerHandler.ConnectionObserverRunnable,
                                          BleManagerHandler.BondingObserverRunnable {
    public final int type;
    public final BluetoothDevice device;

    public DeviceCallbackTask(final BluetoothDevice device, final int type) {
        this.type = type;
        this.device = device;
    }

    @Override
    public void run(final BleManagerCallbacks callbacks) {
        switch (type) {
            case 0:
                BleManagerHandler.U(device, callbacks);
                break;

            case 2:
                BleManagerHandler.a0(device, callbacks);
                break;

            case 4:
                BleManagerHandler.p1(device, callbacks);
                break;

            case 5:
                BleManagerHandler.C1(device, callbacks);
                break;

            case 7:
                BleManagerHandler.T0(device, callbacks);
                break;

            case 9:
                BleManagerHandler.A1(device, callbacks);
                break;

            case 11:
                BleManagerHandler.D0(device, callbacks);
                break;

            case 12:
                BleManagerHandler.Z(device, callbacks);
                break;

            case 13:
                BleManagerHandler.q1(device, callbacks);
                break;

            case 14:
                BleManagerHandler$2.a(device,callbacks);
                break;

            case 16:
                BleManagerHandler$2.e(device, callbacks);
                break;

            default:
                BleManagerHandler$2.g(device, callbacks);
                break;
        }
    }

    @Override
    public void run(final BondingObserver observer) {
        switch (type) {
            case 15:
                BleManagerHandler$2.k(device, observer);
                break;

            case 17:
                BleManagerHandler$2.m(device, observer);
                break;

            default:
                BleManagerHandler$2.j(device, observer);
                break;
        }
    }

    @Override
    public void run(final ConnectionObserver observer) {
        switch (type) {
            case 1:
                BleManagerHandler.N1(device, observer);
                break;

            case 3:
                BleManagerHandler.v0(device, observer);
                break;

            case 6:
                BleManagerHandler.f1(device, observer);
                break;

            case 8:
                BleManagerHandler.Y0(device, observer);
                break;

            default:
                BleManagerHandler.o0(device, observer);
                break;

        }
    }
}
