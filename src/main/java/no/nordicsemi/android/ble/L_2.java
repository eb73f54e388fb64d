package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

/**
 * Runnable notifying a request about the given device; {@link #b} selects the handler.
 */
public final class L_2 implements Runnable {
	public final Request c;
	public final BluetoothDevice d;
	public final int b;

	public L_2(final Request request, final BluetoothDevice device, final int opcode) {
		this.b = opcode;
		this.c = request;
		this.d = device;
	}

	@Override
	public final void run() {
		// Only opcode 0 selects the first request handler; every other value, negatives included,
		// runs the second one.
		switch (b) {
			case 0: Request.b(c, d);
				break;
			default: Request.a(c, d);
				break;
		}
	}
}
