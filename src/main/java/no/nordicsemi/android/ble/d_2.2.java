package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

/**
 * Log message supplier for a descriptor or characteristic with two int values;
 * {@link #a} selects which message is produced.
 */
public final class d_2 implements BleManagerHandler.Loggable {
	public final Parcelable d;
	public final int b;
	public final int c;
	public final int a;

	public d_2(final Parcelable parcel, final int first,
						   final int second, final int opcode) {
		this.a = opcode;
		this.d = parcel;
		this.b = first;
		this.c = second;
	}

	@Override
	public final String log() {
		// Opcode 0 requires a BluetoothGattDescriptor in d and any other a
		// BluetoothGattCharacteristic; a mismatch throws ClassCastException when log() runs, not
		// at construction.
		switch (a) {
			case 0: return BleManagerHandler.o1((BluetoothGattDescriptor) d, b, c);
			default: return BleManagerHandler.i((BluetoothGattCharacteristic) d, b, c);
		}
	}
}
