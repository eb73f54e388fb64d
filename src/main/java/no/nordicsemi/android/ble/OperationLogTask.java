/*
 * Holds up to three operation details and either formats them into a log string or hands them to
 * BleManagerCallbacks. The three constructors fix the kind and decide what each untyped field
 * holds: a name with an int and bytes, a device with a name and an int, or a characteristic with
 * bytes and an offset.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public final class OperationLogTask implements BleManagerHandler.Loggable, BleManagerHandler.CallbackRunnable {
    public final int kind;
    public final Object target;
    public final int value;
    public final Object data;

    public OperationLogTask(final String target, final int value, final byte[] data) {
        this.kind = 0;
        this.target = target;
        this.value = value;
        this.data = data;
    }

    public OperationLogTask(final BluetoothDevice device, final String target, final int type) {
        this.kind = 1;
        this.data = device;
        this.target = target;
        value = type;
    }

    /**
     * In this form value holds the offset, which is passed to the formatter after the
     * characteristic and bytes.
     */
    public OperationLogTask(final BluetoothGattCharacteristic target, final byte[] data, final int offset) {
        this.kind = 2;
        this.target = target;
        this.data = data;
        this.value = offset;
    }

    @Override
    public String log() {
        // Kind 0 formats the name, value and bytes. Every other kind takes the characteristic
        // branch, which matches the kind 2 layout.
        switch (kind) {
            default:
                final BluetoothGattCharacteristic target = (BluetoothGattCharacteristic)this.target;
                return BleManagerHandler.X(target, (byte[])data, value);

            case 0:
                String name = (String) this.target;
                return BleManagerHandler.E1(name, value,(byte[]) data);
        }
    }

    /**
     * Ignores kind and reads data as a device and target as a string, which is the layout the kind
     * 1 constructor sets.
     */
    @Override
    public void run(final BleManagerCallbacks callbacks) {
        BleManagerHandler.I1((BluetoothDevice)data, (String)target, value, callbacks);
    }
}
