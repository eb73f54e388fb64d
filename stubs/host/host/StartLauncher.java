/*
 * Start launcher: Android here is Robolectric, so this runs MainActivity in Robolectric's sandbox
 * with the stand-in engine (NativeEngine) and a paired stand-in microphone (StandInMicrophone),
 * sends the frames given on the command line through that microphone and prints what passed.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import app.welmevio.basic2.MainActivity;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import peldalin.welmevio.basic2.NativeAudioIO;

@RunWith(RobolectricTestRunner.class)
public class StartLauncher {
    private static final String MIC_NAME = "PTT-MIC";
    private static final String MIC_ADDRESS = "00:11:22:33:44:55";

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("launcher.frames", String.join("\n", args));
        Result result = JUnitCore.runClasses(StartLauncher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The user grants both permissions at the prompt.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.BLUETOOTH_CONNECT);
        StandInMicrophone.pair(MIC_NAME, MIC_ADDRESS, true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (StandInMicrophone.awaitConnected(MIC_ADDRESS, 5000) == null) {
            System.out.println("[launcher] the microphone was not connected");
        } else {
            String frames = System.getProperty("launcher.frames", "");
            for (String frame : frames.isEmpty() ? new String[0] : frames.split("\n")) {
                System.out.println("[launcher] microphone sends " + frame);
                StandInMicrophone.send(MIC_ADDRESS, frame.getBytes(StandardCharsets.US_ASCII));
            }
            StringBuilder written = new StringBuilder();
            for (byte b : StandInMicrophone.received(MIC_ADDRESS)) {
                written.append(b >= 0x20 && b < 0x7f ? String.valueOf((char) b) : String.format("\\x%02X", b));
            }
            System.out.println("[launcher] the app wrote to the microphone: " + written);
        }

        NativeAudioIO audio = ReflectionHelpers.getField(controller.get(), "audioIO");
        System.out.println("[launcher] audio pipeline running: " + (audio != null && audio.isRunning()));
        Thread.sleep(200);
        System.out.println("[launcher] speaker frames: " + NativeEngine.speakerFrames.get()
                + ", microphone frames: " + NativeEngine.micFrames.size());
        if (audio != null) audio.stop();
        controller.pause().stop().destroy();
    }
}
