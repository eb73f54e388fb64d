package no.nordicsemi.android.ble;

/**
 * Log message supplier taking two int values; {@link #a} selects which message is produced.
 */
public final class F_2 implements BleManagerHandler.Loggable {
	public final int b;
	public final int c;
	public final int a;

	public F_2(final int first, final int second, final int opcode) {
		this.a = opcode;
		this.b = first;
		this.c = second;
	}

	@Override
	public final String log() {
		// Opcodes 0 and 1 have their own messages; any other value gives the third. Both ints pass
		// in order.
		switch (a) {
			case 0: return BleManagerHandler$4.e(b, c);
			case 1: return BleManagerHandler$4.z(b, c);
			default: return BleManagerHandler$4.f0(b, c);
		}
	}
}
