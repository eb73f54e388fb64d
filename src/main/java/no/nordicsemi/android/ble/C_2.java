/*
 * One object serves three interfaces around a stored GATT handle. log() delegates to the same
 * message builder whatever the selector is. The two run overloads each pick their target from the
 * selector.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGatt;

import no.nordicsemi.android.ble.observer.ConnectionObserver;

/**
 * Log supplier and callback runnables taking a GATT; {@link #a} selects the callback that is run.
 */
public final class C_2 implements BleManagerHandler.Loggable, BleManagerHandler.CallbackRunnable, BleManagerHandler.ConnectionObserverRunnable{
	public final BluetoothGatt b;
	public final int a;

	public C_2(final BluetoothGatt gatt, final int opcode) {
		this.a = opcode;
		this.b = gatt;
	}

	@Override
	public String log() {
		return BleManagerHandler$4.l(b);
	}

	@Override
	public void run(final BleManagerCallbacks callbacks) {
		// Only 1 and 3 are distinct here; 0, 2 and any other value reach a0.
		switch (a){
			case 1: BleManagerHandler$4.l0(b, callbacks);
				break;
			case 3: BleManagerHandler$4.V(b, callbacks);
				break;
			default: BleManagerHandler$4.a0(b, callbacks);
				break;
		}
	}

	@Override
	public void run(final ConnectionObserver observer) {
		// Only selector 2 is distinct for observers; any other value reaches n. A single selector
		// can therefore route differently per overload: a value of 2 calls a0 for callbacks but J
		// for observers.
		switch (a){
			case 2: BleManagerHandler$4.J(b, observer);
				break;
			default: BleManagerHandler$4.n(b, observer);
				break;
		}
	}
}
