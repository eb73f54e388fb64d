/*
 * Delivers a stored int to one of four static handlers. The two Object fields hold either a
 * Request and a BluetoothDevice, or a BleManagerHandler$4 and a BluetoothGatt. run() casts them
 * back according to the selector.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

/**
 * Runnable passing an int value to a request or to the GATT callback; {@link #b} selects the target.
 */
public final class D_2 implements Runnable {
	/**
	 * Typed as Object so both constructors can share the fields. The casts in run() rely on the
	 * selector matching what was stored: 1 needs an MtuRequest, 2 a ReadRssiRequest, and the
	 * default any Request.
	 */
	public final Object d;
	public final Object e;
	public final int c;
	public final int b;

	public D_2(final Request request, final BluetoothDevice device,
					final int param, final int opcode) {
		// Callers of this constructor must not pass 0. That selector casts d to
		// BleManagerHandler$4 and e to BluetoothGatt.
		this.b = opcode;
		this.d = request;
		this.e = device;
		this.c = param;
	}

	public D_2(final BleManagerHandler$4 manager, final int param, final BluetoothGatt gatt) {
		// The fixed selector 0 pairs this constructor with the first case in run().
		this.b = 0;
		this.d = manager;
		this.c = param;
		this.e = gatt;
	}

	@Override
	public final void run() {
		// Any selector above 2, or a negative one, uses the generic Request handler.
		switch(b){

			case 0: BleManagerHandler$4.m((BleManagerHandler$4) d, c, (BluetoothGatt) e);
				break;
			case 1: MtuRequest.e((MtuRequest) d, (BluetoothDevice) e , c);
				break;
			case 2: ReadRssiRequest.e((ReadRssiRequest) d, (BluetoothDevice) e , c);
				break;
			default: Request.c((Request) d, (BluetoothDevice) e , c);
				break;
		}
	}
}
