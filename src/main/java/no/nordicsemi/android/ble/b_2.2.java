/*
 * Lets one object act as a wait condition and as start and completion callbacks on behalf of a
 * BleManager. The selector changes only completion handling and the predicate check. Start
 * handling is the same for every selector.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

import no.nordicsemi.android.ble.callback.BeforeCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * Wait condition and request callbacks handled by the manager; {@link #a} selects the handler.
 */
public final class b_2 implements ConditionalWaitRequest.Condition, BeforeCallback, SuccessCallback {
	public final BleManager b;
	public final int a;

	public b_2(final BleManager manager, final int opcode) {
		this.a = opcode;
		this.b = manager;
	}

	@Override
	public void onRequestStarted(final BluetoothDevice device) {
		// Not switched: every selector gets the same start handling.
		BleManager.b(b, device);
	}

	@Override
	public void onRequestCompleted(final BluetoothDevice device) {
		// Only selector 3 takes c; every other value, 0 included, takes a.
		switch (a) {
			case 3: BleManager.c(b, device);
				break;
			default: BleManager.a(b, device);
				break;
		}
	}

	/**
	 * @param data the {@link BluetoothGattCharacteristic} to check.
	 */
	@Override
	public boolean predicate(final Object data) {
		// Selector 0 uses e and any other value uses d. The cast throws ClassCastException when
		// data is not a BluetoothGattCharacteristic, while null passes the cast unchanged.
		switch (a){
			case 0: return BleManager.e(b, (BluetoothGattCharacteristic) data);
			default: return BleManager.d(b, (BluetoothGattCharacteristic) data);
		}
	}
}
