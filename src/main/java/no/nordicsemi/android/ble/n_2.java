package no.nordicsemi.android.ble;

/**
 * Log message supplier taking three int values; {@link #a} selects which message is produced.
 */
public final class n_2 implements BleManagerHandler.Loggable {
	public final int b;
	public final int c;
	public final int d;
	public final int a;

	public n_2(final int first, final int second, final int third, final int opcode) {
		this.a = opcode;
		this.b = first;
		this.c = second;
		this.d = third;
	}

	@Override
	public final String log() {
		// Opcode 0 uses BleManagerHandler; 1 and every other value use BleManagerHandler$4. The
		// three ints keep their order.
		switch (a) {
			case 0: return BleManagerHandler.C(b, c, d);
			case 1: return BleManagerHandler$4.c0(b, c, d);
			default: return BleManagerHandler$4.q(b, c, d);
		}
	}
}
