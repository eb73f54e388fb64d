/*
 * Defers a descriptor log message. log() passes the stored descriptor to one of seven static
 * methods: six on BleManagerHandler and one on BleManagerHandler$4.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattDescriptor;

/**
 * Log message supplier for a descriptor; {@link #a} selects which message is produced.
 */
public final class e implements BleManagerHandler.Loggable {
	public final int a;
	public final BluetoothGattDescriptor b;

	public e(final BluetoothGattDescriptor descriptor, final int opcode) {
		this.a = opcode;
		this.b = descriptor;
	}

	@Override
	public final String log() {
		// Values 0 to 5 use BleManagerHandler; 6 and any other value use BleManagerHandler$4.r.
		switch (a) {
			case 0: return BleManagerHandler.x0(b);
			case 1: return BleManagerHandler.h0(b);
			case 2: return BleManagerHandler.S(b);
			case 3: return BleManagerHandler.x1(b);
			case 4: return BleManagerHandler.l0(b);
			case 5: return BleManagerHandler.F(b);
			default: return BleManagerHandler$4.r(b);
		}
	}
}
