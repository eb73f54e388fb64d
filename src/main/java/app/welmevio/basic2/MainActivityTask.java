package app.welmevio.basic2;

/**
 * Runnable chosen by kind: 0 checks permissions, 1 scans paired SPP devices, and any other value
 * starts services, each on the stored activity.
 */
public final class MainActivityTask implements Runnable {

    /**
     * The kind.
     */
    public final int kind;

    /**
     * The activity.
     */
    public final MainActivity activity;

    /**
     * Instantiates a new main activity task.
     *
     * @param activity the activity
     * @param kind the kind
     */
    public MainActivityTask(final MainActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                MainActivity.checkPermissionsOn(activity);
            }
            case 1 -> {
                MainActivity.scanPairedSpp(activity);
            }
            default -> {
                MainActivity.startServicesOn(activity);
            }
        }
    }

}
