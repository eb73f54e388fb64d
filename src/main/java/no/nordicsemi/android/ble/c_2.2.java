/*
 * Defers a log message until log() is called, storing nothing but an int selector. Each of 30
 * selector cases maps to a different argument-free static method of BleManagerHandler. The
 * returned String is passed back as is.
 */
package no.nordicsemi.android.ble;

/**
 * Log message supplier; {@link #a} selects which message is produced.
 */
public final class c_2 implements BleManagerHandler.Loggable {
	/**
	 * The only state in this class. Two instances with equal selectors call the same method.
	 */
	public final int a;
	public c_2(final int opcode) {
		this.a = opcode;
	}

	@Override
	public final String log() {
		// Only 0 to 28 are matched explicitly; 29 and every other value, negatives too, fall to
		// j0().
		switch (a) {
			case 0: return BleManagerHandler.G();
			case 1: return BleManagerHandler.e1();
			case 2: return BleManagerHandler.F0();
			case 3: return BleManagerHandler.I0();
			case 4: return BleManagerHandler.c0();
			case 5: return BleManagerHandler.J();
			case 6: return BleManagerHandler.r();
			case 7: return BleManagerHandler.g0();
			case 8: return BleManagerHandler.R0();
			case 9: return BleManagerHandler.z();
			case 10: return BleManagerHandler.T();
			case 11: return BleManagerHandler.z0();
			case 12: return BleManagerHandler.y0();
			case 13: return BleManagerHandler.d0();
			case 14: return BleManagerHandler.u0();
			case 15: return BleManagerHandler.L1();
			case 16: return BleManagerHandler.Z0();
			case 17: return BleManagerHandler.P();
			case 18: return BleManagerHandler.R();
			case 19: return BleManagerHandler.K1();
			case 20: return BleManagerHandler.t();
			case 21: return BleManagerHandler.F1();
			case 22: return BleManagerHandler.j();
			case 23: return BleManagerHandler.n1();
			case 24: return BleManagerHandler.l();
			case 25: return BleManagerHandler.h1();
			case 26: return BleManagerHandler.M();
			case 27: return BleManagerHandler.V();
			case 28: return BleManagerHandler.h();
			default: return BleManagerHandler.j0();
		}
	}
}
