/*
 * Stand-in for the SPP push-to-talk hand microphone (a device): a shadow of BluetoothDevice whose
 * RFCOMM socket it keeps, so a run can write the microphone's frames to the app and read what the
 * app wrote to it.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothDevice.class)
public class StandInMicrophone extends ShadowBluetoothDevice {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static final Map<String, BluetoothSocket> sockets = new ConcurrentHashMap<>();
    /** Addresses whose microphone refuses the connection. */
    private static final Set<String> refusing = ConcurrentHashMap.newKeySet();

    @RealObject
    private BluetoothDevice device;

    /** Pairs a device with the default adapter; with spp, it offers the serial port profile. */
    public static BluetoothDevice pair(String name, String address, boolean spp) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        StandInMicrophone shadow = Shadow.extract(device);
        shadow.setName(name);
        shadow.setUuids(spp ? new ParcelUuid[] {new ParcelUuid(SPP_UUID)} : new ParcelUuid[0]);
        shadow.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    public static void refuse(String address) {
        refusing.add(address);
    }

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        // A socket of its own for each device, that knows its remote device.
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        if (refusing.contains(device.getAddress())) {
            // Robolectric's socket refuses to connect once closed.
            socket.close();
        }
        sockets.put(device.getAddress(), socket);
        return socket;
    }

    /** The socket the app opened to this address, waiting up to timeoutMs for it to connect. */
    public static BluetoothSocket awaitConnected(String address, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            BluetoothSocket socket = sockets.get(address);
            if (socket != null && socket.isConnected()) return socket;
            Thread.sleep(10);
        }
        return null;
    }

    /** Sends one frame from the microphone to the app and waits until the app has handled it. */
    public static void send(String address, byte[] frame) throws IOException, InterruptedException {
        BluetoothSocket socket = sockets.get(address);
        shadowOf(socket).getInputStreamFeeder().write(frame);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && (socket.getInputStream().available() > 0 || appReading())) {
            Thread.sleep(5);
        }
    }

    /** True while the app's connection thread is handling what it read. */
    private static boolean appReading() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            Thread.State state = thread.getState();
            if (thread.getName().equals("SPP_Connection")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) return true;
        }
        return false;
    }

    /** All that the app has written to the microphone so far. */
    public static byte[] received(String address) throws IOException {
        InputStream sink = shadowOf(sockets.get(address)).getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (sink.available() > 0) {
            out.write(sink.read());
        }
        return out.toByteArray();
    }

    /** Forgets the sockets and refusals; a test calls it first. */
    public static void reset() {
        sockets.clear();
        refusing.clear();
    }
}
