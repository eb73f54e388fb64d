package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

/**
 * Log message supplier for a descriptor or characteristic with flags, values and data;
 * {@link #a} selects which message is produced.
 */
public final class l_2 implements BleManagerHandler.Loggable {
	public final Parcelable g;
	public final int c;
	public final byte[] f;
	public final int e;
	public final boolean b;
	public final boolean d;
	public final int a;

	/**
	 * The argument order differs from the field letters: count is stored in e, data in f and
	 * parcel in g.
	 */
	public l_2(final boolean flagB, final Parcelable parcel, final int value, final boolean flagD,
					  final int count, final byte[] data, final int opcode) {
		this.a = opcode;
		this.b = flagB;
		this.g = parcel;
		this.c = value;
		this.d = flagD;
		this.e = count;
		this.f = data;
	}

	@Override
	public final String log() {
		// Opcode 0 needs a descriptor in g and any other opcode a characteristic; the flags,
		// value, count and data pass in the same order.
		switch (a) {
			case 0: return BleManagerHandler.H0(b, (BluetoothGattDescriptor) g, c, d, e, f);
			default: return BleManagerHandler.i0(b, (BluetoothGattCharacteristic) g, c, d, e, f);
		}
	}
}
