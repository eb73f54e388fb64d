/*
 * Exercises NativeAudioIO the way the native engine drives it. AudioRecord's native calls are
 * replaced by CaptureDevice, and every AudioTrack write is collected through a ShadowAudioTrack
 * listener. NativeEngine records the 16 kHz frames handed up from capture and counts each speaker
 * request, so most waits poll those counters. The tests cover playback and silence, resampling
 * from four capture rates, the permission check, hardware effects, communication routing,
 * phone-call muting and the background and foreground cycle through MainActivity. The engine's
 * records and MainActivity's static flags are shared, so setUp and tearDown reset them.
 */
package peldalin.welmevio.basic2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.os.Looper;
import android.os.Parcel;

import app.welmevio.basic2.MainActivity;

import host.NativeEngine;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/** Playback, transmit and routing, called as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeAudioIOTest.CaptureDevice.class)
public class NativeAudioIOTest {

    /**
     * The phone's microphone: it opens at one rate only, gives each recorder a session, and records
     * every 20 ms frame as the ramp 0, 2, 4, ...
     */
    @Implements(AudioRecord.class)
    public static class CaptureDevice {
        /**
         * The only rate accepted; setUp sets 16000, and the resampling test changes it before each
         * recorder is opened.
         */
        static volatile int rate;
        static final AtomicInteger opened = new AtomicInteger();

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // At the accepted rate the minimum buffer is sampleRate / 25 bytes, one 20 ms frame of
            // 16-bit mono: 16000 / 25 = 640 bytes = 320 samples × 2. Any other rate reports
            // ERROR_BAD_VALUE.
            return sampleRate == rate ? sampleRate / 25 : AudioRecord.ERROR_BAD_VALUE;
        }

        @Implementation
        protected int native_setup(Object weakThis, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel source,
                long nativeRecord, int maxSharedAudioHistoryMs, int halInputFlags) {
            // Each recorder set up gets a new session id (101, 102, …), and opened counts them for
            // the permission test.
            session[0] = 100 + opened.incrementAndGet();
            return AudioRecord.SUCCESS;
        }

        @Implementation
        protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking)
                throws InterruptedException {
            // Sleeps one frame's length so capture runs at about real-time pace.
            Thread.sleep(20);
            // The ramp restarts on each read: input sample n holds 2n, counted from the start of
            // that read.
            for (int i = 0; i < size; i++) data[offset + i] = (short) (2 * i);
            return size;
        }
    }

    /**
     * Every byte written to any AudioTrack, in write order, guarded by its own monitor.
     */
    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * The track of the latest write; volatile because the writing thread sets it while the test
     * thread polls it.
     */
    private volatile AudioTrack lastTrack;
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        // Locks with takePlayed so a take never sees half a write.
        synchronized (played) {
            lastTrack = track;
            played.write(data, 0, data.length);
        }
    };
    private AudioManager audioManager;
    private AudioDeviceInfo sco;
    private NativeAudioIO io;

    @Before
    public void setUp() {
        NativeEngine.reset();
        // Back to the default rate after the resampling test has changed it.
        CaptureDevice.rate = 16000;
        CaptureDevice.opened.set(0);
        // Listeners are static on ShadowAudioTrack, so tearDown removes this one to keep one
        // test's writes out of the next.
        ShadowAudioTrack.addAudioDataListener(speaker);
        Context context = RuntimeEnvironment.getApplication();
        audioManager = context.getSystemService(AudioManager.class);
        sco = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build();
        // Built but not started; each test starts it after arranging the devices and permissions
        // it needs.
        io = new NativeAudioIO(context);
    }

    @After
    public void tearDown() {
        // Stops the threads and releases the tracks even after a failed assertion.
        io.stop();
        ShadowAudioTrack.removeAudioDataListener(speaker);
        // These flags are static on MainActivity, so values set by one test would carry into later
        // tests.
        MainActivity.m_useCarMic = false;
        MainActivity.m_isBluetoothAudioActive = false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for about 5 s and then asserts, so a condition that never holds fails
        // the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    private byte[] takePlayed() {
        synchronized (played) {
            // Taking clears the buffer, so the next take holds only later writes.
            byte[] bytes = played.toByteArray();
            played.reset();
            return bytes;
        }
    }

    private static boolean silent(byte[] bytes) {
        for (byte b : bytes) if (b != 0) return false;
        return true;
    }

    private static boolean holds(byte[] bytes, byte[] part) {
        // Searches for part as a contiguous run anywhere in bytes.
        for (int i = 0; i + part.length <= bytes.length; i++) {
            int j = 0;
            while (j < part.length && bytes[i + j] == part[j]) j++;
            if (j == part.length) return true;
        }
        return false;
    }

    private static short sample(byte[] frame, int i) {
        // Little-endian 16-bit: the low byte is masked to unsigned and the high byte keeps its
        // sign, so bytes 0x3E, 0x01 give 318.
        return (short) ((frame[2 * i] & 0xFF) | (frame[2 * i + 1] << 8));
    }

    private void waitSpeakerFrames(int count) throws InterruptedException {
        // Counted from the current total, so requests made earlier do not satisfy the wait.
        int target = NativeEngine.speakerFrames.get() + count;
        await(() -> NativeEngine.speakerFrames.get() >= target);
    }

    private void grantMicrophone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void playbackPlaysQueuedPcmElseSilenceAndStopReleasesTheTrack() throws Exception {
        // 640 bytes, one 20 ms frame at 16 kHz 16-bit mono, in a varying pattern that silence
        // cannot match.
        byte[] pcm = new byte[640];
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7 + 1);
        // Queued before start, so the first speaker requests can take it.
        NativeEngine.queueSpeakerPcm(pcm);
        io.start();
        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        // The PCM may arrive split over several writes, so bytes pile up until the whole of it
        // appears contiguously.
        await(() -> {
            heard.writeBytes(takePlayed());
            return holds(heard.toByteArray(), pcm);
        });

        // Three requests first drain anything left over; the next three, with the queue empty,
        // must play only zeros.
        waitSpeakerFrames(3);
        takePlayed();
        waitSpeakerFrames(3);
        assertTrue("nothing queued plays silence", silent(takePlayed()));

        // With the system mute on, even newly queued PCM must come out as zeros.
        io.setMutedBySystem(true);
        NativeEngine.queueSpeakerPcm(pcm);
        waitSpeakerFrames(3);
        assertTrue("muted plays silence", silent(takePlayed()));

        // Kept so its state can be checked after stop.
        AudioTrack track = lastTrack;
        io.stop();
        assertFalse(io.isRunning());
        // No live speaker thread may remain once stop returns.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName().equals("WelmeVio_Spk_Thread") && thread.isAlive());
        }
        // A released AudioTrack reports STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    @Test
    public void transmitHandsTheEngine16kHzFramesFromEachCaptureRate() throws Exception {
        grantMicrophone();
        io.start();
        // 16000 passes through, 48000 is divided by three, 8000 is doubled and 44100 is divided by
        // a non-integer ratio; every frame must still be 640 bytes at 16 kHz.
        for (int rate : new int[] {16000, 48000, 8000, 44100}) {
            CaptureDevice.rate = rate;
            NativeEngine.micFrames.clear();
            // Turned on after the rate is set, so the capture started now sees the new rate.
            io.setTxActive(true);
            await(() -> !NativeEngine.micFrames.isEmpty());
            // Turned off before the next rate, so capture starts again at that rate.
            io.setTxActive(false);

            byte[] frame = NativeEngine.micFrames.get(0);
            assertEquals(640, frame.length);
            for (int i = 0; i < 320; i++) {
                // The device records 2n at input sample n.
                int expected = switch (rate) {
                    case 16000 -> 2 * i;
                    // Output sample i matches input 3i+1, value 2(3i+1), which is also the mean of
                    // inputs 3i to 3i+2; for i = 2 that gives 14.
                    case 48000 -> 6 * i + 2;
                    // Output i sits at input position i / 2, where the ramp value is i. The last
                    // one, at position 159.5, has no later input and holds 2 × 159 = 318.
                    case 8000 -> i == 319 ? 318 : i;
                    // Linear interpolation at input position i × 44100 / 16000, truncated: for i =
                    // 1 the position is 2.75625, the value 5.5125, so 5.
                    default -> (int) (2 * (i * 44100.0 / 16000.0));
                };
                assertEquals("rate " + rate + " sample " + i, expected, sample(frame, i));
            }
        }
        // After the last switch-off, no further frame may arrive within 100 ms.
        int frames = NativeEngine.micFrames.size();
        Thread.sleep(100);
        assertEquals("capture stopped", frames, NativeEngine.micFrames.size());
    }

    @Test
    public void transmitWithoutMicrophonePermissionOpensNothing() throws Exception {
        // RECORD_AUDIO is not granted here, so turning transmit on must open no recorder and hand
        // up no frame.
        io.start();
        io.setTxActive(true);
        Thread.sleep(100);
        assertEquals(0, CaptureDevice.opened.get());
        assertTrue(NativeEngine.micFrames.isEmpty());
    }

    @Test
    public void hardwareFiltersFollowTheFlag() throws Exception {
        for (UUID type : new UUID[] {AudioEffect.EFFECT_TYPE_AEC, AudioEffect.EFFECT_TYPE_NS, AudioEffect.EFFECT_TYPE_AGC}) {
            // Registers AEC, NS and AGC as available pre-processing effects so the pipeline can
            // create all three.
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), UUID.randomUUID().toString(),
                    AudioEffect.EFFECT_PRE_PROCESSING, "effect", "test"));
        }
        grantMicrophone();
        io.start();
        // Transmit is on, so a recorder and its session exist for the effects.
        io.setTxActive(true);

        for (boolean enabled : new boolean[] {true, false}) {
            io.setHardwareFilters(enabled);
            for (String effect : new String[] {"mAec", "mNs", "mAgc"}) {
                // Each effect field, read by reflection, must match the last flag, first on and
                // then off.
                assertEquals(effect, enabled, ((AudioEffect) ReflectionHelpers.getField(io, effect)).getEnabled());
            }
        }
    }

    @Test
    public void routingFollowsTheCarMicAndTheOutputs() throws Exception {
        // With the car mic wanted and a Bluetooth SCO device offered, the route is communication
        // mode, speakerphone off and SCO chosen.
        MainActivity.m_useCarMic = true;
        shadowOf(audioManager).setAvailableCommunicationDevices(List.of(sco));
        io.start();
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        assertFalse(audioManager.isSpeakerphoneOn());
        assertSame(sco, audioManager.getCommunicationDevice());
        io.stop();

        // With no communication device, the mode is normal and the speakerphone is on.
        shadowOf(audioManager).setAvailableCommunicationDevices(List.of());
        io.start();
        assertEquals(AudioManager.MODE_NORMAL, audioManager.getMode());
        assertTrue(audioManager.isSpeakerphoneOn());
        io.stop();
        // Audio already on an external Bluetooth output keeps the speakerphone off.
        MainActivity.m_isBluetoothAudioActive = true;
        io.start();
        assertFalse("external output", audioManager.isSpeakerphoneOn());
        io.stop();
        MainActivity.m_isBluetoothAudioActive = false;
        // A wired headset keeps the speakerphone off too.
        audioManager.setWiredHeadsetOn(true);
        io.start();
        assertFalse("wired headset", audioManager.isSpeakerphoneOn());

        // The car's device appears: the route switches to it on a new track.
        await(() -> lastTrack != null);
        // The track playing before the route change.
        AudioTrack before = lastTrack;
        shadowOf(audioManager).setAvailableCommunicationDevices(List.of(sco));
        // Called as when the device list changes; playback must then move to a new AudioTrack.
        io.updateCommunicationRoute();
        assertSame(sco, audioManager.getCommunicationDevice());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.getMode());
        await(() -> lastTrack != before);
    }

    @Test
    public void phoneCallMutesTheMicrophoneAndReleasesTheCarThenRoutesAgain() throws Exception {
        grantMicrophone();
        // The car mic is in use with SCO offered, and frames are already flowing before the call.
        MainActivity.m_useCarMic = true;
        shadowOf(audioManager).setAvailableCommunicationDevices(List.of(sco));
        io.start();
        io.setTxActive(true);
        await(() -> !NativeEngine.micFrames.isEmpty());

        // The call clears the communication device and stops the frames, checked over 100 ms.
        io.muteForPhoneCall(true);
        assertNull(audioManager.getCommunicationDevice());
        int frames = NativeEngine.micFrames.size();
        Thread.sleep(100);
        assertEquals(frames, NativeEngine.micFrames.size());

        // After the call, the SCO route is taken again.
        io.muteForPhoneCall(false);
        assertSame(sco, audioManager.getCommunicationDevice());
    }

    @Test
    public void backgroundReleasesMicrophoneAndCarWhilePlaybackGoesOnThenForegroundRoutes() throws Exception {
        // Both permissions are granted so that MainActivity starts audio and SPP.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        MainActivity.m_useCarMic = true;
        shadowOf(audioManager).setAvailableCommunicationDevices(List.of(sco));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The test's own pipeline is stopped and replaced by the one the activity created, so
        // lifecycle calls reach the pipeline being observed.
        io.stop();
        io = ReflectionHelpers.getField(controller.get(), "audioIO");
        io.setTxActive(true);
        await(() -> !NativeEngine.micFrames.isEmpty());

        // onStop suspends the microphone: the communication device is cleared and no frame arrives
        // during three speaker requests, while the pipeline keeps running.
        controller.pause().stop();
        assertNull(audioManager.getCommunicationDevice());
        int frames = NativeEngine.micFrames.size();
        waitSpeakerFrames(3);
        assertEquals(frames, NativeEngine.micFrames.size());
        assertTrue(io.isRunning());

        // onStart resumes the microphone and routes to SCO again.
        controller.start();
        assertSame(sco, audioManager.getCommunicationDevice());
    }
}
