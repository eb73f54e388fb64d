package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;

/**
 * Runnable handing a connect request and its GATT to the GATT callback; {@link #b} selects the handler.
 */
public final class E_2 implements Runnable {
	public final BluetoothGatt d;
	public final BleManagerHandler$4 c;
	public final ConnectRequest e;
	public final int b;

	public E_2(final BleManagerHandler$4 manager,
					final BluetoothGatt gatt,
					final ConnectRequest request, final int opcode) {
		this.b = opcode;
		this.c = manager;
		this.d = gatt;
		this.e = request;
	}

		@Override
		public final void run() {
			// Only opcode 0 selects the first handler; any other value runs the second. Both
			// receive the same manager, GATT and request.
			switch (b){
				case 0: BleManagerHandler$4.P(c, d, e);
					break;
				default: BleManagerHandler$4.s(c, d, e);
					break;
			}
		}
	}
