package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Log supplier for a characteristic and callback runnable for a GATT, each with a flag;
 * {@link #a} selects which log message is produced.
 */
public final class f_2 implements BleManagerHandler.Loggable, BleManagerHandler.CallbackRunnable {
	public final Object b;
	public final boolean c;
	public final int a;

	public f_2(final Object value, final boolean flag, final int opcode) {
		this.a = opcode;
		this.b = value;
		this.c = flag;
	}

	/**
	 * Fixes the opcode at 0, so log() uses the first message.
	 */
	public f_2(final BluetoothGattCharacteristic characteristic, final boolean flag) {
		this.a = 0;
		this.c = flag;
		this.b = characteristic;
	}

	@Override
	public String log() {
		switch (a) {
			case 0: return BleManagerHandler.L((BluetoothGattCharacteristic) b, c);
			default: return BleManagerHandler.B1((BluetoothGattCharacteristic) b, c);
		}
	}

	/**
	 * Ignores the opcode and casts b to BluetoothGatt; an instance holding a characteristic throws
	 * ClassCastException here.
	 */
	@Override
	public void run(final BleManagerCallbacks callbacks) {
		BleManagerHandler$4.o((BluetoothGatt) b, c, callbacks);
	}
}
