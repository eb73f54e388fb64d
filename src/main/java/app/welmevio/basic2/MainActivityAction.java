/*
 * Runs one of nine static routines on MainActivity or MainActivity$2, chosen by an integer code
 * fixed at construction, so that each routine can be posted wherever a Runnable is expected.
 */
package app.welmevio.basic2;

public final class MainActivityAction implements Runnable {

    /**
     * The kind.
     */
    public final int kind;

    /**
     * Instantiates a new main activity action.
     *
     * @param kind the kind
     */
    public MainActivityAction(final int kind) {
        // Codes 0 to 7 pick a named routine, and any other value, including a negative one, falls
        // to wakeScreen.
        this.kind = kind;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        // Arrow-form cases never fall through, so exactly one routine runs per call.
        switch (kind) {
            case 0 -> {
                MainActivity$2.enforceSpeakerAfterRemoval();
            }
            case 1 -> {
                MainActivity$2.enforceSpeakerAfterAddition();
            }
            case 2 -> {
                MainActivity.syncSliders();
            }
            case 3 -> {
                MainActivity.autoImportPlugin();
            }
            case 4 -> {
                MainActivity.runGlobalRouting();
            }
            case 5 -> {
                MainActivity.exitProcess();
            }
            case 6 -> {
                MainActivity.reconnectSpp();
            }
            case 7 -> {
                MainActivity.startBleScan();
            }
            default -> {
                MainActivity.wakeScreen();
            }
        }
    }

}
