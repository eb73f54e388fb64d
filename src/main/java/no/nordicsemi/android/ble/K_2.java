/*
 * Carries a received-data callback, the source device and the Data. On run(), all three go to a
 * static handler picked by the selector, two each on ReadRequest, ValueChangedCallback and
 * WaitForValueChangedRequest. No field is checked for null here.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.DataReceivedCallback;
import no.nordicsemi.android.ble.data.Data;

/**
 * Runnable delivering received data to a callback; {@link #b} selects the handler.
 */
public final class K_2 implements Runnable {
	public final DataReceivedCallback c;
	public final BluetoothDevice d;
	public final Data e;
	public final int b;

	public K_2(final DataReceivedCallback callback, final BluetoothDevice device,
						 final Data data, final int opcode) {
		this.b = opcode;
		this.c = callback;
		this.d = device;
		this.e = data;
	}

	@Override
	public final void run() {
		// Selectors 0 and 1 go to ReadRequest, 2 and 3 to ValueChangedCallback, and 4 plus any
		// other value to WaitForValueChangedRequest.
		switch (b){
			case 0: ReadRequest.e(c, d, e);
				break;
			case 1: ReadRequest.g(c, d, e);
				break;
			case 2: ValueChangedCallback.c(c, d, e);
				break;
			case 3: ValueChangedCallback.a(c, d, e);
				break;
			case 4: WaitForValueChangedRequest.k(c, d, e);
				break;
			default: WaitForValueChangedRequest.j(c, d, e);
				break;
		}
	}
}
