/*
 * Defers building a log message until log() is called. An instance stores only an int selector.
 * log() forwards to one argument-free static method on BleManagerHandler, BleManagerHandler$2 or
 * BleManagerHandler$4, chosen by that selector, and returns its String unchanged.
 */
package no.nordicsemi.android.ble;

/**
 * Log message supplier; {@link #a} selects which message is produced.
 */
public final class A_2 implements BleManagerHandler.Loggable {
	/**
	 * Fixed at construction. Values 0 to 6 route to BleManagerHandler, 7 to 13 to
	 * BleManagerHandler$2, and 14 to 28 to BleManagerHandler$4.
	 */
	public final int a;

	public A_2(final int opcode) {
		this.a = opcode;
	}

	@Override
	public final String log() {
		// Any value outside 0 to 28, negatives included, falls to the default branch, so this
		// switch never throws for an unknown selector; for example 29 and -1 both reach W().
		switch (a) {
			case 0: return BleManagerHandler.Y();
			case 1: return BleManagerHandler.t0();
			case 2: return BleManagerHandler.H();
			case 3: return BleManagerHandler.d1();
			case 4: return BleManagerHandler.M1();
			case 5: return BleManagerHandler.v1();
			case 6: return BleManagerHandler.w();
			case 7: return BleManagerHandler$2.l();
			case 8: return BleManagerHandler$2.c();
			case 9: return BleManagerHandler$2.h();
			case 10: return BleManagerHandler$2.f();
			case 11: return BleManagerHandler$2.b();
			case 12: return BleManagerHandler$2.d();
			case 13: return BleManagerHandler$2.i();
			case 14: return BleManagerHandler$4.h0();
			case 15: return BleManagerHandler$4.c();
			case 16: return BleManagerHandler$4.b();
			case 17: return BleManagerHandler$4.R();
			case 18: return BleManagerHandler$4.v();
			case 19: return BleManagerHandler$4.L();
			case 20: return BleManagerHandler$4.G();
			case 21: return BleManagerHandler$4.M();
			case 22: return BleManagerHandler$4.f();
			case 23: return BleManagerHandler$4.O();
			case 24: return BleManagerHandler$4.I();
			case 25: return BleManagerHandler$4.m0();
			case 26: return BleManagerHandler$4.T();
			case 27: return BleManagerHandler$4.b0();
			case 28: return BleManagerHandler$4.K();
			default: return BleManagerHandler$4.W();
		}
	}
}
