package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Parcelable;

/**
 * Log message supplier for a descriptor or characteristic with two flags and data;
 * {@link #a} selects which message is produced.
 */
public final class m_2 implements BleManagerHandler.Loggable {
	public final boolean b;
	public final boolean c;
	public final Parcelable e;
	public final byte[] d;
	public final int a;

	public m_2(final boolean flagB, final boolean flagC,
						  final Parcelable parcel, final byte[] data, final int opcode) {
		this.a = opcode;
		this.b = flagB;
		this.c = flagC;
		this.e = parcel;
		this.d = data;
	}

	@Override
	public final String log() {
		// Opcode 0 needs a BluetoothGattDescriptor in e and any other opcode a
		// BluetoothGattCharacteristic; the wrong type throws ClassCastException only when log() is
		// called.
		switch (a) {
			case 0: return BleManagerHandler.D(b, c, (BluetoothGattDescriptor) e, d);
			default: return BleManagerHandler.a(b, c, (BluetoothGattCharacteristic) e, d);
		}
	}
}
