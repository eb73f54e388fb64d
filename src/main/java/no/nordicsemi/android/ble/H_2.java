package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Log message supplier taking a characteristic and its data; {@link #a} selects which message is produced.
 */
public final class H_2 implements BleManagerHandler.Loggable {
	public final BluetoothGattCharacteristic b;
	public final byte[] c;
	public final int a;

	public H_2(final BluetoothGattCharacteristic characteristic,
							  final byte[] data, final int opcode) {
		this.a = opcode;
		this.b = characteristic;
		// The array reference is kept as given, so changes to its contents before log() runs are
		// seen by the call there.
		this.c = data;
	}

	@Override
	public final String log() {
		switch (a) {
			case 0: return BleManagerHandler$4.Z(b, c);
			case 1: return BleManagerHandler$4.w(b, c);
			default: return BleManagerHandler$4.d(b, c);
		}
	}
}
