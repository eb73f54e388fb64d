/*
 * Replacement of com.psp.bluetoothlibrary (no registry here serves it): the listeners that
 * Connection reports to.
 */
package com.psp.bluetoothlibrary;

import android.bluetooth.BluetoothSocket;

public class BluetoothListener {

    /** States 101 connecting, 102 connected, 103 disconnected; errors 201 connect, 202 socket. */
    public interface onConnectionListener {
        void onConnectionStateChanged(BluetoothSocket socket, int state);

        void onConnectionFailed(int errorType);
    }

    public interface onReceiveListener {
        void onReceived(String data);

        void onReceived(String data, byte[] raw);
    }
}
