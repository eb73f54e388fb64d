/*
 * Defers formatting a descriptor and its value bytes into a log string until log() is called, and
 * the kind picks one of two static formatters.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattDescriptor;

public final class DescriptorValueLogger2 implements BleManagerHandler.Loggable {
    public final BluetoothGattDescriptor descriptor;
    public final byte[] value;
    public final int kind;

    public DescriptorValueLogger2(
            final BluetoothGattDescriptor descriptor,
            final byte[] value,
            final int type) {
        kind = type;
        this.descriptor = descriptor;
        this.value = value;
    }

    @Override
    public final String log() {
        // Kind 0 uses BleManagerHandler.U0, and any other kind uses BleManagerHandler$4.u with the
        // same descriptor and bytes.
        switch(kind) {
            default:
                return BleManagerHandler$4.u(descriptor, value);

            case 0:
                return BleManagerHandler.U0(descriptor, value);
        }
    }
}
