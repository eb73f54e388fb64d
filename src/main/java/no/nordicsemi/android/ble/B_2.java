/*
 * Packages a GATT handle and an int so that one callback can be triggered later. run() passes both
 * stored values, plus the BleManagerCallbacks it receives, to a static method of
 * BleManagerHandler$4 chosen by the selector.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Callback runnable taking a GATT and an int value; {@link #a} selects the callback that is run.
 */
public final class B_2 implements BleManagerHandler.CallbackRunnable {
	public final BluetoothGatt b;
	public final int c;
	public final int a;

	/**
	 * The argument order (gatt, param, opcode) differs from the order the fields are assigned in.
	 * This has no effect, since each final field is set exactly once.
	 */
	public B_2(final BluetoothGatt gatt, final int param, final int opcode) {
		this.a = opcode;
		this.b = gatt;
		this.c = param;
	}

	@Override
	public final void run(final BleManagerCallbacks callbacks) {
		// Selectors 0 to 7 each have their own target. Every other value, negative ones too, goes
		// to g.
		switch (a) {
			case 0: BleManagerHandler$4.x(b, c, callbacks);
				break;
			case 1: BleManagerHandler$4.X(b, c, callbacks);
				break;
			case 2: BleManagerHandler$4.H(b, c, callbacks);
				break;
			case 3: BleManagerHandler$4.D(b, c, callbacks);
				break;
			case 4: BleManagerHandler$4.d0(b, c, callbacks);
				break;
			case 5: BleManagerHandler$4.n0(b, c, callbacks);
				break;
			case 6: BleManagerHandler$4.A(b, c, callbacks);
				break;
			case 7: BleManagerHandler$4.C(b, c, callbacks);
				break;
			default: BleManagerHandler$4.g(b, c, callbacks);
				break;
		}
	}
}
