/*
 * Defers building a log message: it holds a target, an int value and a type code, and log() passes
 * the target and value to one of three static formatters, chosen by the type.
 */
package no.nordicsemi.android.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public final class CharacteristicLogger2 implements BleManagerHandler.Loggable {
    public final Object target;
    public final int type;
    public final int value;

    public CharacteristicLogger2(final Object target, final int value, final int type) {
        this.type = type;
        this.target = target;
        this.value = value;
    }

    @Override
    public final String log() {

        // Types 0 and 1 both cast the target to a characteristic, and any other type casts it to
        // BleManagerHandler$1. A target that does not match its type therefore fails with
        // ClassCastException when log() runs, not when the object is built.
        switch (type) {
            default:
                return BleManagerHandler$1.a((BleManagerHandler$1)target,value);

            case 0:
               return  BleManagerHandler.Q((BluetoothGattCharacteristic)target, value);


            case 1:
                return BleManagerHandler.A((BluetoothGattCharacteristic)target, value);
        }
    }
}
