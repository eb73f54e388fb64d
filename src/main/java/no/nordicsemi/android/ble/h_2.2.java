package no.nordicsemi.android.ble;

/**
 * Log message supplier for a byte array; {@link #a} selects which message is produced.
 */
public final class h_2 implements BleManagerHandler.Loggable {
	public final byte[] b;
	public final int a;

	public h_2(final byte[] data, final int opcode) {
		this.a = opcode;
		this.b = data;
	}

	@Override
	public final String log() {
		// Opcode 0 selects the first message; every other value selects the second.
		switch (a) {
			case 0: return BleManagerHandler.q(b);
			default: return BleManagerHandler.m1(b);
		}
	}
}
