/*
 * Replacement of com.psp.bluetoothlibrary (no registry here serves it): an RFCOMM client on the
 * serial port profile. connect's boolean is not used here (its caller passes false).
 */
package com.psp.bluetoothlibrary;

import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

public class Connection {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private volatile BluetoothSocket socket;
    private volatile Thread reader;

    public Connection(Context context) {
        this.context = context;
    }

    /** Reports 101, then connects and reads on a thread of its own. */
    public void connect(String address, boolean unused, BluetoothListener.onConnectionListener connectionListener,
                        BluetoothListener.onReceiveListener receiveListener) {
        connectionListener.onConnectionStateChanged(null, 101);
        reader = new Thread(() -> run(address, connectionListener, receiveListener), "SPP_Connection");
        reader.start();
    }

    private void run(String address, BluetoothListener.onConnectionListener connectionListener,
                     BluetoothListener.onReceiveListener receiveListener) {
        BluetoothSocket s;
        try {
            s = context.getSystemService(BluetoothManager.class).getAdapter()
                    .getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
        } catch (Exception e) {
            connectionListener.onConnectionFailed(202);
            return;
        }
        try {
            s.connect();
        } catch (IOException e) {
            connectionListener.onConnectionFailed(201);
            return;
        }
        socket = s;
        connectionListener.onConnectionStateChanged(s, 102);
        byte[] buffer = new byte[1024];
        try {
            InputStream in = s.getInputStream();
            int n;
            while ((n = in.read(buffer)) > 0) {
                byte[] raw = Arrays.copyOf(buffer, n);
                receiveListener.onReceived(new String(raw), raw);
            }
        } catch (IOException ignored) {
            // The stream ended.
        }
        if (socket == s) {
            socket = null;
            connectionListener.onConnectionStateChanged(s, 103);
        }
    }

    public void disconnect() {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        // Ends a read that is still waiting.
        Thread t = reader;
        if (t != null) t.interrupt();
    }

    public void send(String data) {
        send(data.getBytes());
    }

    public void send(byte[] data) {
        BluetoothSocket s = socket;
        if (s == null) return;
        try {
            s.getOutputStream().write(data);
            s.getOutputStream().flush();
        } catch (IOException ignored) {
        }
    }
}
