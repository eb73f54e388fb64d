/*
 * Drives MainActivity through Robolectric with paired microphones and checks the SPP start path:
 * which bonded device is connected, the bytes sent to it, the remembered address, the permission
 * request, push-to-talk changes and the statuses reported to NativeEngine. Each test first resets
 * the SppBluetoothManager singleton and the recorded engine calls. It then launches with the
 * permissions it chooses, runs the main looper and polls for results. Afterwards it disconnects
 * and stops the audio so no thread outlives the test.
 */
package app.welmevio.basic2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import host.NativeEngine;
import host.StandInMicrophone;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import peldalin.welmevio.basic2.NativeAudioIO;

/** The start through MainActivity, and the SPP push-to-talk microphone it connects. */
@RunWith(RobolectricTestRunner.class)
public class SppMicrophoneTest {
    /**
     * The address of the SPP microphone; OTHER is a second bonded device.
     */
    private static final String MIC = "00:11:22:33:44:55";
    private static final String OTHER = "66:77:88:99:AA:BB";

    /**
     * Null until launch runs, so stopApp cleans up only after a launch.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void newProcess() {
        // Each test starts as a new process would: no SPP manager yet.
        ReflectionHelpers.setStaticField(SppBluetoothManager.class, "instance", null);
        // Clears the statuses, PTT events, verbose lines and frames kept from earlier tests.
        NativeEngine.reset();
        StandInMicrophone.reset();
    }

    @After
    public void stopApp() {
        if (controller != null) {
            // Ends the connection's thread before the next test.
            SppBluetoothManager.getInstance().disconnect();
            // audioIO is private, so it is read by reflection; it is null when the services never
            // started.
            NativeAudioIO audio = ReflectionHelpers.getField(controller.get(), "audioIO");
            if (audio != null) audio.stop();
        }
    }

    private MainActivity launch(String... granted) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        // setup runs create, start and resume, but onCreate only posts its work.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks that onCreate and postServices posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainActivity launchConnected(String address) throws Exception {
        MainActivity activity = launch(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        // Waits up to 5 s for the connection and then for the first status report, since both
        // arrive after launch returns.
        assertNotNull(StandInMicrophone.awaitConnected(address, 5000));
        awaitStatus(1);
        return activity;
    }

    private static void awaitStatus(int count) throws InterruptedException {
        // Polls every 10 ms for about 5 s and returns without failing; callers assert on what
        // arrived.
        for (int i = 0; i < 500 && NativeEngine.statuses.size() < count; i++) Thread.sleep(10);
    }

    private static byte[] awaitReceived(String address, int length) throws Exception {
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        // Appends each poll's received bytes until length bytes have arrived or about 5 s have
        // passed.
        for (int i = 0; i < 500 && all.size() < length; i++) {
            all.write(StandInMicrophone.received(address));
            Thread.sleep(10);
        }
        return all.toByteArray();
    }

    private static void send(String frame) throws Exception {
        StandInMicrophone.send(MIC, frame.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void startConnectsThePairedMicrophoneAndRunsAudio() throws Exception {
        StandInMicrophone.pair("PTT-MIC", MIC, true);
        MainActivity activity = launchConnected(MIC);

        // Exactly one status, carrying the device name.
        assertEquals(List.of("connected PTT-MIC"), NativeEngine.statuses);
        ByteArrayOutputStream init = new ByteArrayOutputStream();
        init.write("AT+PTT=1\r\nAT+CACH=1\r\n".getBytes(StandardCharsets.US_ASCII));
        // The expected connect sequence is two AT lines followed by a four-byte binary frame, in
        // that order.
        init.write(new byte[] {0x02, 0x00, 0x01, 0x03});
        assertArrayEquals(init.toByteArray(), awaitReceived(MIC, init.size()));
        // A successful connect stores the address that scanPairedSpp prefers on the next start.
        assertEquals(MIC, activity.getSharedPreferences("WelmeVio_BT", Context.MODE_PRIVATE)
                .getString("last_spp_address", null));
        NativeAudioIO audio = ReflectionHelpers.getField(activity, "audioIO");
        assertTrue(audio.isRunning());
    }

    @Test
    public void startWithAPermissionMissingAsksAndConnectsOnlyOnceAnswered() throws Exception {
        StandInMicrophone.pair("PTT-MIC", MIC, true);
        // Only BLUETOOTH_CONNECT is granted, so the request lists RECORD_AUDIO alone.
        MainActivity activity = launch(Manifest.permission.BLUETOOTH_CONNECT);

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked);
        // Until the answer, nothing connects within 300 ms and no SPP verbose line is reported.
        assertNull(StandInMicrophone.awaitConnected(MIC, 300));
        assertTrue(NativeEngine.verboseLines.isEmpty());

        // A denial still starts the services, so the microphone connects afterwards.
        activity.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(StandInMicrophone.awaitConnected(MIC, 5000));
    }

    @Test
    public void theRememberedMicrophoneWinsElseTheFirstWithSerialPort() throws Exception {
        // Without a remembered address: the only device with the serial port profile.
        StandInMicrophone.pair("HEADSET", OTHER, false);
        StandInMicrophone.pair("PTT-MIC", MIC, true);
        // HEADSET lacks the SPP UUID, so MIC is chosen though both are bonded.
        launchConnected(MIC);
        assertEquals(List.of("connected PTT-MIC"), NativeEngine.statuses);

        // With one remembered, that device, though another offers the profile too.
        stopApp();
        newProcess();
        StandInMicrophone.pair("MIC-2", OTHER, true);
        // Written before launch, so scanPairedSpp stops at OTHER as the remembered device.
        RuntimeEnvironment.getApplication().getSharedPreferences("WelmeVio_BT", Context.MODE_PRIVATE)
                .edit().putString("last_spp_address", OTHER).commit();
        launchConnected(OTHER);
        assertEquals(List.of("connected MIC-2"), NativeEngine.statuses);
    }

    @Test
    public void pushToTalkReportsEachChangeOnce() throws Exception {
        StandInMicrophone.pair("PTT-MIC", MIC, true);
        launchConnected(MIC);

        // A release with no press before it is not a change.
        send("PTT=R");
        assertTrue("a first release is not reported", NativeEngine.pttEvents.isEmpty());
        send("PTT=P");
        // A second press is not a change, so the sequence gives one press and one release.
        send("PTT=P");
        send("PTT=R");
        assertEquals(List.of(true, false), NativeEngine.pttEvents);

        // The single bytes 0x01 and 0x00 press and release too.
        StandInMicrophone.send(MIC, new byte[] {0x01});
        StandInMicrophone.send(MIC, new byte[] {0x00});
        assertEquals(List.of(true, false, true, false), NativeEngine.pttEvents);

        // BUTTON=1 and BUTTON=0 are a third form of the same events.
        send("BUTTON=1");
        send("BUTTON=0");
        assertEquals(List.of(true, false, true, false, true, false), NativeEngine.pttEvents);
    }

    @Test
    public void refusedConnectReportsFailureAndVerboseIsFiltered() throws Exception {
        StandInMicrophone.pair("PTT-MIC", MIC, true);
        // The microphone refuses connections, so the connect fails.
        StandInMicrophone.refuse(MIC);
        launch(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        awaitStatus(1);

        // The failure is reported as one disconnected status carrying the reason text.
        assertEquals(List.of("disconnected Connection Timeout/Refused"), NativeEngine.statuses);
        assertTrue(NativeEngine.verboseLines.contains("SPP: FAILED (Connection Timeout/Refused)"));
        for (String line : NativeEngine.verboseLines) {
            // Connecting progress lines are not passed on as verbose lines.
            assertFalse(line, line.startsWith("SPP: Connecting to"));
        }

        SppBluetoothManager.getInstance().disconnect();
        // Disconnecting after a failure reports a disconnected status with an empty name.
        assertEquals("disconnected ", NativeEngine.statuses.get(NativeEngine.statuses.size() - 1));
    }
}
