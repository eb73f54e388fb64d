/*
 * Stand-in for the native engine (the C++ core that is not in this repository): Robolectric
 * shadows that receive the native calls of SppBluetoothManager and NativeAudioIO. It keeps and
 * prints what Java tells it, keeps the microphone frames, and plays the PCM queued to it.
 */
package host;

import android.util.Log;

import app.welmevio.basic2.SppBluetoothManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import peldalin.welmevio.basic2.NativeAudioIO;

public final class NativeEngine {

    /** Press (true) and release (false), in order. */
    public static final List<Boolean> pttEvents = new CopyOnWriteArrayList<>();
    /** "connected NAME" or "disconnected TEXT", in order. */
    public static final List<String> statuses = new CopyOnWriteArrayList<>();
    public static final List<String> verboseLines = new CopyOnWriteArrayList<>();
    public static final List<byte[]> micFrames = new CopyOnWriteArrayList<>();
    /** Speaker requests answered, with PCM or without. */
    public static final AtomicInteger speakerFrames = new AtomicInteger();

    private static final ArrayDeque<byte[]> speakerQueue = new ArrayDeque<>();
    private static int headOffset;

    private NativeEngine() {
    }

    /** Queues PCM for the speaker; the play loop takes it in order. */
    public static synchronized void queueSpeakerPcm(byte[] pcm) {
        speakerQueue.add(pcm.clone());
    }

    private static synchronized int takeSpeakerPcm(byte[] data, int length) {
        int n = 0;
        while (n < length && !speakerQueue.isEmpty()) {
            byte[] head = speakerQueue.peek();
            int count = Math.min(length - n, head.length - headOffset);
            System.arraycopy(head, headOffset, data, n, count);
            n += count;
            headOffset += count;
            if (headOffset == head.length) {
                speakerQueue.poll();
                headOffset = 0;
            }
        }
        return n;
    }

    private static void print(String line) {
        System.out.println("[engine] " + line);
        Log.i("WelmeVio_Engine", line);
    }

    /** Forgets all; a test calls it first (Robolectric resets no shadow that a test adds). */
    public static synchronized void reset() {
        pttEvents.clear();
        statuses.clear();
        verboseLines.clear();
        micFrames.clear();
        speakerFrames.set(0);
        speakerQueue.clear();
        headOffset = 0;
    }

    /** The engine's side of SppBluetoothManager. */
    @Implements(SppBluetoothManager.class)
    public static class Spp {
        @Implementation
        protected void notifyPttEvent(boolean pressed) {
            pttEvents.add(pressed);
            print("PTT " + (pressed ? "press" : "release"));
        }

        @Implementation
        protected void notifySppStatus(boolean connected, String deviceName) {
            String status = (connected ? "connected " : "disconnected ") + deviceName;
            statuses.add(status);
            print("SPP status " + status);
        }

        @Implementation
        protected void notifySppVerbose(String msg) {
            verboseLines.add(msg);
            print("SPP verbose " + msg);
        }
    }

    /** The engine's side of NativeAudioIO. */
    @Implements(NativeAudioIO.class)
    public static class Audio {
        @Implementation
        protected int onJavaNeedSpeakerData(byte[] data, int length) throws InterruptedException {
            // Robolectric's AudioTrack does not block, so the engine keeps the pace of one 20 ms
            // frame per request that the track's blocking write gives on a device.
            Thread.sleep(20);
            speakerFrames.incrementAndGet();
            return takeSpeakerPcm(data, length);
        }

        @Implementation
        protected void onJavaMicrophoneData(byte[] data, int length) {
            micFrames.add(Arrays.copyOf(data, length));
        }
    }
}
