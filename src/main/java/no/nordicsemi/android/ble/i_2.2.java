/*
 * Defers a characteristic log message. log() hands the stored characteristic to one of eleven
 * static methods: ten on BleManagerHandler selected by 0 to 9, and one on BleManagerHandler$4 for
 * every other selector.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Log message supplier for a characteristic; {@link #a} selects which message is produced.
 */
public final class i_2 implements BleManagerHandler.Loggable {
	/**
	 * Passed through as is, with no null check here.
	 */
	public final BluetoothGattCharacteristic b;
	public final int a;

	public i_2(final BluetoothGattCharacteristic characteristic, final int opcode) {
		this.a = opcode;
		this.b = characteristic;
	}

	@Override
	public final String log() {
		// For example, selectors 10, 11 and -1 all reach B in BleManagerHandler$4.
		switch (a) {
			case 0: return BleManagerHandler.V0(b);
			case 1: return BleManagerHandler.c1(b);
			case 2: return BleManagerHandler.A0(b);
			case 3: return BleManagerHandler.G0(b);
			case 4: return BleManagerHandler.p(b);
			case 5: return BleManagerHandler.t1(b);
			case 6: return BleManagerHandler.n(b);
			case 7: return BleManagerHandler.r0(b);
			case 8: return BleManagerHandler.j1(b);
			case 9: return BleManagerHandler.C0(b);
			default: return BleManagerHandler$4.B(b);
		}
	}
}
