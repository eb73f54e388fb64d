package app.welmevio.basic2;

/**
 * Runnable chosen by kind: 0 starts a scan, and any other value runs the deferred scan stop for
 * the manager.
 */
public final class BleTask implements Runnable {

    /**
     * The kind.
     */
    public final int kind;

    /**
     * The manager.
     */
    public final BleBluetoothManager manager;

    /**
     * Instantiates a new ble task.
     *
     * @param manager the manager
     * @param kind the kind
     */
    public BleTask(final BleBluetoothManager manager, final int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 0 -> {
                manager.startScan();
            }
            default -> {
                BleBluetoothManager.runDeferredScanStop(manager);
            }
        }
    }

}
