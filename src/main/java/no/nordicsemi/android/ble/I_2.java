/*
 * Defers a log message by storing only an int selector. log() forwards to one of six argument-free
 * static methods of BleManagerHandler$4.
 */
package no.nordicsemi.android.ble;

/**
 * Log message supplier; {@link #a} selects which message is produced.
 */
public final class I_2 implements BleManagerHandler.Loggable {
	public final int a;

	public I_2(final int opcode) {
		this.a = opcode;
	}

	@Override
	public final String log() {
		// Values of 5 and above, and negatives, all reach j().
		switch (a) {
			case 0: return BleManagerHandler$4.p();
			case 1: return BleManagerHandler$4.k0();
			case 2: return BleManagerHandler$4.y();
			case 3: return BleManagerHandler$4.Y();
			case 4: return BleManagerHandler$4.E();
			default: return BleManagerHandler$4.j();
		}
	}
}
