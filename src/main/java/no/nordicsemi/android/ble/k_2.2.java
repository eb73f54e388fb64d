/*
 * Defers a log message built from one int. log() passes the stored value to one of 24 static
 * methods spread across BleManagerHandler, BleManagerHandler$2 and BleManagerHandler$4, chosen by
 * the selector.
 */
package no.nordicsemi.android.ble;

/**
 * Log message supplier taking an int value; {@link #a} selects which message is produced.
 */
public final class k_2 implements BleManagerHandler.Loggable {
	/**
	 * The value to format. The same int goes to whichever target the selector picks.
	 */
	public final int b;
	/**
	 * Values 0 to 9 use BleManagerHandler, 10 uses BleManagerHandler$2, and 11 to 22 plus the
	 * default use BleManagerHandler$4.
	 */
	public final int a;

	public k_2(final int value, final int opcode) {
		this.a = opcode;
		this.b = value;
	}

	@Override
	public final String log() {
		// Any value from 23 up, or below 0, reaches g0; for example, selector 23 with value 5
		// calls BleManagerHandler$4.g0(5).
		switch (a) {
			case 0: return BleManagerHandler.J0(b);
			case 1: return BleManagerHandler.m(b);
			case 2: return BleManagerHandler.B0(b);
			case 3: return BleManagerHandler.e0(b);
			case 4: return BleManagerHandler.L0(b);
			case 5: return BleManagerHandler.l1(b);
			case 6: return BleManagerHandler.v(b);
			case 7: return BleManagerHandler.x(b);
			case 8: return BleManagerHandler.E0(b);
			case 9: return BleManagerHandler.N(b);
			case 10: return BleManagerHandler$2.n(b);
			case 11: return BleManagerHandler$4.F(b);
			case 12: return BleManagerHandler$4.N(b);
			case 13: return BleManagerHandler$4.k(b);
			case 14: return BleManagerHandler$4.i(b);
			case 15: return BleManagerHandler$4.j0(b);
			case 16: return BleManagerHandler$4.h(b);
			case 17: return BleManagerHandler$4.S(b);
			case 18: return BleManagerHandler$4.a(b);
			case 19: return BleManagerHandler$4.Q(b);
			case 20: return BleManagerHandler$4.t(b);
			case 21: return BleManagerHandler$4.e0(b);
			case 22: return BleManagerHandler$4.U(b);
			default: return BleManagerHandler$4.g0(b);
		}
	}
}
