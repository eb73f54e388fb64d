/*
 * Supplies one of many fixed log messages. The constructor only stores a code, and log() calls the
 * no-argument static BleManagerHandler method mapped to that code, so no string is built until
 * log() is called.
 */
package no.nordicsemi.android.ble;

public final class StatusLogMessage implements BleManagerHandler.Loggable {
    /**
     * Codes 0 to 28 each map to their own method, and the constructor does not check the range.
     */
    public final int kind;

    public StatusLogMessage(final int type) {
        kind = type;
    }

    @Override
    public final String log() {
        // Every code outside 0 to 28, such as -1 or 29, falls to the default branch and gets P0's
        // message, so an unlisted code still returns a string instead of throwing.
        switch (kind) {
            default:
                return BleManagerHandler.P0();

            case 0:
                return BleManagerHandler.D1();

            case 1:
                return BleManagerHandler.Q0();

            case 2:
                return BleManagerHandler.s1();

            case 3:
                return BleManagerHandler.z1();

            case 4:
                return BleManagerHandler.u1();

            case 5:
                return BleManagerHandler.i1();

            case 6:
                return BleManagerHandler.S0();

            case 7:
                return BleManagerHandler.W();

            case 8:
                return BleManagerHandler.n0();

            case 9:
                return BleManagerHandler.a1();

            case 10:
                return BleManagerHandler.u();

            case 11:
                return BleManagerHandler.H1();

            case 12:
                return BleManagerHandler.b0();

            case 13:
                return BleManagerHandler.e();

            case 14:
                return BleManagerHandler.I();

            case 15:
                return BleManagerHandler.f();

            case 16:
                return BleManagerHandler.N0();

            case 17:
                return BleManagerHandler.c();

            case 18:
                return BleManagerHandler.s();

            case 19:
                return BleManagerHandler.m0();

            case 20:
                return BleManagerHandler.b();

            case 21:
                return BleManagerHandler.s0();

            case 22:
                return BleManagerHandler.X0();

            case 23:
                return BleManagerHandler.O0();

            case 24:
                return BleManagerHandler.y();

            case 25:
                return BleManagerHandler.f0();

            case 26:
                return BleManagerHandler.E();

            case 27:
                return BleManagerHandler.q0();

            case 28:
                return BleManagerHandler.K0();
        }
    }
}
