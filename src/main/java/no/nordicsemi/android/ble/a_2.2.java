/*
 * Adapts one AwaitingRequest to the before, success and fail callback interfaces, so a single
 * object can be registered for all three. Each callback forwards the device, and for failures also
 * the status, to a static method that takes the awaiting request first.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.ble.callback.BeforeCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

/**
 * Forwards the start, success and failure of a request to the awaiting request.
 */
public final class a_2 implements BeforeCallback, SuccessCallback, FailCallback {
	/**
	 * Set once; every callback on this object targets this same request.
	 */
	public final AwaitingRequest a;

	public a_2(final AwaitingRequest request) {
		this.a = request;
	}

	@Override
	public void onRequestStarted(BluetoothDevice device) {
		AwaitingRequest.f(a, device);
	}

	@Override
	public void onRequestCompleted(BluetoothDevice device) {
		AwaitingRequest.h(a, device);
	}

	@Override
	public void onRequestFailed(BluetoothDevice device, int status) {
		AwaitingRequest.g(a, device, status);
	}
}
