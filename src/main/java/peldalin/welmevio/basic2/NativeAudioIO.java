/*
 * Connects a native audio engine to Android's audio stack in both directions. A speaker thread
 * pulls 20 ms PCM frames from native code through onJavaNeedSpeakerData and writes them to an
 * AudioTrack. A microphone thread reads AudioRecord frames, converts them to 640-byte 16 kHz
 * 16-bit mono frames and pushes them to onJavaMicrophoneData. start() chooses Bluetooth
 * communication routing or normal routing, builds the track and starts playback; setTxActive opens
 * or closes the microphone; stop() tears everything down. Each loop thread exits when mIsRunning
 * drops or when the instance field no longer holds the object that thread was given, so nulling or
 * replacing that field is how a thread is told to stop.
 */
package peldalin.welmevio.basic2;

import app.welmevio.basic2.MainActivity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class NativeAudioIO {

    private static final String TAG = "WELMEVIO_AUDIO_IO";

    private final Context mContext;
    private final AudioManager mAudioManager;

    private Thread mPlayThread;
    private AudioTrack mAudioTrack;
    private Thread mRecordThread;
    private AudioRecord mAudioRecord;

    private AcousticEchoCanceler mAec = null;
    private AutomaticGainControl mAgc = null;
    private NoiseSuppressor mNs = null;

    /**
     * Guards mIsMicStarting and the live-thread check, so two concurrent startMicrophoneCapture
     * calls cannot both open a recorder. The flag stays set during the unlocked initialisation and
     * is cleared in a finally block.
     */
    private final Object mMicLock = new Object();
    private boolean mIsMicStarting = false;

    /**
     * Volatile because the loop threads read these on every iteration without locking. Clearing
     * mIsRunning ends both loops; clearing mTxActive ends only the record loop.
     */
    private volatile boolean mIsRunning = false;
    private volatile boolean mTxActive = false;

    /**
     * Frame sizes are the bytes in one 20 ms frame of 16-bit mono audio, computed as rate/50
     * samples times 2. At 16000 this gives 320 samples, which is 640 bytes. initAudioTrack
     * overwrites the speaker pair with the rate that actually opened.
     */
    private int mMicSampleRate = 16000;
    private int mMicFrameBytes = 640;
    private int mSpeakerSampleRate = 16000;
    private int mSpeakerFrameBytes = 640;

    private boolean mHardwareFiltersEnabled = false;
    /**
     * Holds the last routing decision. It is compared with a fresh isBtCommunicationActive result
     * to decide whether routing must be reapplied and the track rebuilt.
     */
    private boolean mLastBtCommunicationState = false;
    /**
     * Set only on API 31 and later, when a Bluetooth or hearing-aid communication device is found.
     * New tracks and recorders use it as their preferred device. It is null under normal routing.
     */
    private AudioDeviceInfo mActiveBtCommDevice = null;

    /**
     * Set by muteForPhoneCall. While it is set, Bluetooth routing is skipped, the microphone is
     * not started, playback writes silence and captured frames are dropped.
     */
    private volatile boolean mMutedByPhone = false;

    /**
     * Silences playback and drops microphone frames without stopping either thread, so audio
     * resumes as soon as the flag is cleared.
     */
    private volatile boolean mMutedBySystem = false;

    public NativeAudioIO(Context context) {
        // Stores the application context. getSystemService may return null, which is why every
        // routing method checks mAudioManager before use.
        mContext = context.getApplicationContext();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    // Entry points used by the thread runnables
    public static void runRecordLoop(NativeAudioIO io, AudioRecord record) {
        // Static entry point into the private record loop, so code outside this class can run the
        // loop on a thread. runPlayLoop does the same for the play loop.
        io.recordLoop(record);
    }

    public static void runPlayLoop(NativeAudioIO io, AudioTrack track) {
        io.playLoop(track);
    }

    /**
     * Native code fills data with up to length bytes and returns how many bytes it wrote. A value
     * of zero or less is treated as "no audio" and replaced with silence.
     */
    public native int onJavaNeedSpeakerData(byte[] data, int length);
    public native void onJavaMicrophoneData(byte[] data, int length);

    private void applyHardwareDspFilters(int sessionId, boolean enabled) {
        // Previous effects are released first, so only one set is ever attached to the current
        // session. A session id of 0 means there is no session, and no effect is created.
        releaseAudioEffects();

        if (sessionId == 0) return;

        // Each effect is created in its own try block, so if one is unavailable or throws, the
        // others are still attempted. Each effect is enabled or disabled as enabled says, and
        // kept in a field so releaseAudioEffects can free it later.
        try {
            if (AcousticEchoCanceler.isAvailable()) {
                mAec = AcousticEchoCanceler.create(sessionId);
                if (mAec != null) mAec.setEnabled(enabled);
            }
        } catch (Throwable ignored) {}

        try {
            if (NoiseSuppressor.isAvailable()) {
                mNs = NoiseSuppressor.create(sessionId);
                if (mNs != null) mNs.setEnabled(enabled);
            }
        } catch (Throwable ignored) {}

        try {
            if (AutomaticGainControl.isAvailable()) {
                mAgc = AutomaticGainControl.create(sessionId);
                if (mAgc != null) mAgc.setEnabled(enabled);
            }
        } catch (Throwable ignored) {}
    }

    private void applyRoutingToHardware(boolean isBtCommunication) {
        if (mAudioManager == null) return;
        try {
            // Normal routing puts the mode back to MODE_NORMAL and tears down SCO and any
            // communication device. It then clears the preferred device on both streams, so they
            // follow default routing again.
            if (!isBtCommunication) {
                mActiveBtCommDevice = null;
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
                try {
                    if (mAudioManager.isBluetoothScoOn()) {
                        mAudioManager.stopBluetoothSco();
                        mAudioManager.setBluetoothScoOn(false);
                    }
                } catch (Exception ignored) { }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mAudioManager.clearCommunicationDevice();
                    }
                } catch (Exception ignored) { }

                try {
                    if (mAudioRecord != null) mAudioRecord.setPreferredDevice(null);
                    if (mAudioTrack != null) mAudioTrack.setPreferredDevice(null);
                } catch (Exception ignored) { }

                // Speakerphone is turned off when MainActivity reports Bluetooth audio, a wired
                // headset or A2DP is on, so output goes to that device. With none of these it is
                // turned on, so the built-in speaker plays.
                boolean isExternalOutputActive = MainActivity.m_isBluetoothAudioActive ||
                        mAudioManager.isWiredHeadsetOn() ||
                        mAudioManager.isBluetoothA2dpOn();
                mAudioManager.setSpeakerphoneOn(!isExternalOutputActive);
            } else {
                // During a phone call the mode and speakerphone are left alone, so the call keeps
                // control of them.
                if (!mMutedByPhone) {
                    if (mAudioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION) {
                        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    }
                    mAudioManager.setSpeakerphoneOn(false);
                }

                // On API 31 and later, the first listed communication device of a Bluetooth SCO,
                // BLE or hearing-aid type is chosen and remembered. If no such device exists,
                // nothing further is done on this branch. Older APIs start SCO instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    AudioDeviceInfo targetBtDevice = null;
                    List<AudioDeviceInfo> commDevices = mAudioManager.getAvailableCommunicationDevices();
                    for (AudioDeviceInfo device : commDevices) {
                        int type = device.getType();
                        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                                type == AudioDeviceInfo.TYPE_BLE_SPEAKER ||
                                type == AudioDeviceInfo.TYPE_HEARING_AID) {
                            targetBtDevice = device;
                            break;
                        }
                    }

                    if (targetBtDevice != null) {
                        mActiveBtCommDevice = targetBtDevice;
                        mAudioManager.setCommunicationDevice(targetBtDevice);
                        return;
                    }
                } else {
                    if (!mAudioManager.isBluetoothScoOn()) {
                        mAudioManager.startBluetoothSco();
                        mAudioManager.setBluetoothScoOn(true);
                    }
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "Erreur applyRoutingToHardware: " + e.getMessage());
        }
    }

    private boolean initAudioRecord(boolean isBtCommunication) {
        // Sources and rates are tried in nested order, and the first combination that initialises
        // wins. VOICE_RECOGNITION at 16000 is therefore tried first and VOICE_COMMUNICATION at
        // 8000 last, giving 16 attempts in total.
        int[] sourcesToTry = {
                MediaRecorder.AudioSource.VOICE_RECOGNITION,
                MediaRecorder.AudioSource.MIC,
                MediaRecorder.AudioSource.DEFAULT,
                MediaRecorder.AudioSource.VOICE_COMMUNICATION
        };

        int[] ratesToTry = {16000, 48000, 44100, 8000};

        // A recorder left by a start whose record thread has already ended is released first.
        if (mAudioRecord != null) {
            try { mAudioRecord.release(); } catch (Throwable ignored) {}
            mAudioRecord = null;
        }

        for (int source : sourcesToTry) {
            for (int rate : ratesToTry) {
                int minSize = -1;
                try {
                    minSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                } catch (Exception ignored) {}

                // getMinBufferSize returns a negative error code for unsupported combinations, and
                // those combinations are skipped.
                if (minSize <= 0) continue;

                // rate/50 × 12 bytes is six 20 ms frames of 16-bit audio. For example, at 16000 it
                // is 3840 bytes, about 120 ms. The buffer is never smaller than twice the platform
                // minimum.
                int bufferSize = Math.max(minSize * 2, (rate / 50) * 12);

                try {
                    mAudioRecord = new AudioRecord(source, rate, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                    // The constructor can return an uninitialised object instead of throwing. In
                    // that case it is released at once, which frees its native resources before
                    // the next combination is tried.
                    if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        // Effects are attached to the session of the recorder that actually
                        // succeeded.
                        applyHardwareDspFilters(mAudioRecord.getAudioSessionId(), mHardwareFiltersEnabled);
                        return true;
                    } else {
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (Throwable t) {
                    if (mAudioRecord != null) {
                        try { mAudioRecord.release(); } catch (Throwable ignored) {}
                        mAudioRecord = null;
                    }
                }
            }
        }
        // Every combination failed, and mAudioRecord is left null.
        Log.e(TAG, "❌ Impossible d'initialiser AudioRecord");
        return false;
    }

    /**
     * Only 16000, 48000 and 44100 are tried for output. On success this method records the rate
     * and frame size that playLoop will use.
     */
    private boolean initAudioTrack(boolean isBtCommunication) {
        int[] ratesToTry = {16000, 48000, 44100};

        for (int rate : ratesToTry) {
            int minSize = -1;
            try {
                minSize = AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            } catch (Exception ignored) {}

            if (minSize <= 0) continue;

            // rate/50 × 16 bytes is eight 20 ms frames. For example, at 16000 it is 5120 bytes,
            // about 160 ms, with twice the platform minimum as the floor.
            int bufferSize = Math.max(minSize * 2, (rate / 50) * 16);

            AudioAttributes.Builder builder = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setAllowedCapturePolicy(AudioAttributes.ALLOW_CAPTURE_BY_ALL);
            }

            AudioAttributes attributes = builder.build();
            AudioFormat format = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(rate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build();

            try {
                AudioTrack.Builder trackBuilder = new AudioTrack.Builder()
                        .setAudioAttributes(attributes)
                        .setAudioFormat(format)
                        .setBufferSizeInBytes(bufferSize)
                        .setTransferMode(AudioTrack.MODE_STREAM);
                trackBuilder.setPerformanceMode(AudioTrack.PERFORMANCE_MODE_LOW_LATENCY);

                mAudioTrack = trackBuilder.build();

                if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    mSpeakerSampleRate = rate;
                    // For example, a 48000 track gives 960 samples per 20 ms frame, which is 1920
                    // bytes.
                    mSpeakerFrameBytes = (rate / 50) * 2;
                    return true;
                } else {
                    mAudioTrack.release();
                    mAudioTrack = null;
                }
            } catch (Throwable t) {
                // If the builder path throws, the legacy stream-type constructor is tried with the
                // same rate and buffer size. If that also fails or does not initialise, the track
                // is released and the next rate is tried.
                try {
                    mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                    if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        mSpeakerSampleRate = rate;
                        mSpeakerFrameBytes = (rate / 50) * 2;
                        return true;
                    }
                } catch (Throwable t2) {}

                if (mAudioTrack != null) {
                    try { mAudioTrack.release(); } catch (Throwable ignored) {}
                    mAudioTrack = null;
                }
            }
        }
        return false;
    }

    private boolean isBtCommunicationActive() {
        // Always false during a phone call, while muted by a phone call, or when m_useCarMic is
        // off.
        if (mAudioManager == null || mMutedByPhone || MainActivity.m_isPhoneCalling) return false;
        if (!MainActivity.m_useCarMic) return false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                List<AudioDeviceInfo> commDevices = mAudioManager.getAvailableCommunicationDevices();
                for (AudioDeviceInfo device : commDevices) {
                    int type = device.getType();
                    if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                            type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                            type == AudioDeviceInfo.TYPE_BLE_SPEAKER ||
                            type == AudioDeviceInfo.TYPE_HEARING_AID) return true;
                }
            }
            // Output devices are checked on every API level, so this also serves as the fallback
            // when the communication-device list has no matching entry. Any exception yields
            // false.
            AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                if (type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                        type == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                        type == AudioDeviceInfo.TYPE_BLE_SPEAKER ||
                        type == AudioDeviceInfo.TYPE_HEARING_AID) return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    private void playLoop(AudioTrack track) {
        try { android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); } catch (Throwable ignored) {}
        // The buffer is sized once, when the loop starts. A later change to mSpeakerFrameBytes
        // affects only the next track.
        byte[] data = new byte[mSpeakerFrameBytes];

        try { track.play(); } catch (Exception e) {
            Log.e(TAG, "Échec démarrage AudioTrack play: " + e.getMessage());
        }

        int trackCounter = 0;

        // The loop ends when the pipeline stops, or when stop or recreateAudioTrack replaces or
        // nulls mAudioTrack.
        while (mIsRunning && mAudioTrack == track) {
            int read = 0;
            try { read = onJavaNeedSpeakerData(data, data.length); } catch (Throwable ignored) {}
            int written;
            // When there is no data, the native call throws (read stays 0), or audio is muted, a
            // full frame of zeros is written instead. Because the blocking write still happens, it
            // keeps pacing the loop at the track's rate instead of letting it spin.
            if (read <= 0 || mMutedByPhone || mMutedBySystem) {
                Arrays.fill(data, (byte) 0);
                written = data.length;
            } else {
                written = read;
            }

            trackCounter++;
            try {
                // Every 15th frame, about every 300 ms at 20 ms per frame, the level is logged.
                // The RMS of the written bytes is converted to dBFS: an RMS of 1.0 gives 0 dB and
                // 0.01 gives -40 dB. Silence is clamped to -100 and not logged.
                if (trackCounter % 15 == 0 && written > 0) {
                    double sum = 0;
                    int samples = written / 2;
                    for (int i = 0; i < samples; i++) {
                        // The bytes are little-endian. The low byte is masked to stay unsigned,
                        // while the high byte keeps its sign.
                        short sample = (short) ((data[i * 2] & 0xFF) | (data[i * 2 + 1] << 8));
                        double normalized = sample / 32768.0;
                        sum += normalized * normalized;
                    }
                    double rms = Math.sqrt(sum / Math.max(1, samples));
                    double db = rms > 1e-6 ? Math.max(-100.0, 20.0 * Math.log10(rms)) : -100.0;
                    if (db > -95.0) {
                        int mode = mAudioManager != null ? mAudioManager.getMode() : -1;
                        Log.i("WELMEVIO_AUDIO_TRACE", String.format(
                                "[3_JAVA_TRACK] db=%.1f dB | rate=%d | mode=%d | bt=%b | mutedSys=%b",
                                db, mSpeakerSampleRate, mode, mLastBtCommunicationState, mMutedBySystem));
                    }
                }

                // A negative return from write is an error code and ends the loop. Any exception
                // ends it too.
                if (track.write(data, 0, written, AudioTrack.WRITE_BLOCKING) < 0) break;
            } catch (Exception ignored) { break; }
        }

        // The track is only paused and flushed here. Releasing it is left to stop or
        // recreateAudioTrack, which own the field.
        try {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.pause();
                track.flush();
            }
        } catch (Exception ignored) {}
    }

    private void recordLoop(AudioRecord record) {
        try { android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO); } catch (Throwable ignored) {}

        int actualRate = record.getSampleRate();
        // One frame is 20 ms at the rate the recorder reports. Every branch below turns that frame
        // into 320 samples at 16 kHz, which is 640 bytes.
        int framePcmSize = actualRate / 50;

        short[] pcmData = new short[framePcmSize];
        byte[] monoData = new byte[640];

        // If recording cannot start, the thread returns without reading anything.
        try { record.startRecording(); } catch (Exception e) {
            Log.e(TAG, "Impossible de démarrer AudioRecord : " + e.getMessage());
            return;
        }

        while (mIsRunning && mTxActive && mAudioRecord == record) {
            int totalRead = 0;
            // Partial reads are accumulated until a whole frame is filled. The loop gives up early
            // if the pipeline stops, the recorder is swapped, or read returns zero or an error
            // code.
            while (totalRead < framePcmSize) {
                if (!mIsRunning || !mTxActive || mAudioRecord != record) break;
                int read = record.read(pcmData, totalRead, framePcmSize - totalRead);
                if (read <= 0) break;
                totalRead += read;
            }

            // Incomplete or muted frames are thrown away while recording continues, so capture
            // resumes at once after unmuting. The 10 ms sleep happens only when nothing at all was
            // read, which stops error returns from spinning the CPU.
            if (totalRead != framePcmSize || mMutedByPhone || mMutedBySystem) {
                if (totalRead <= 0) {
                    try { Thread.sleep(10); } catch (InterruptedException ignored) {}
                }
                continue;
            }

            // At 16 kHz the samples are copied straight across as little-endian bytes.
            if (actualRate == 16000) {
                for (int i = 0; i < 320; i++) {
                    short pcmVal = pcmData[i];
                    monoData[i * 2] = (byte) (pcmVal & 0xFF);
                    monoData[i * 2 + 1] = (byte) ((pcmVal >> 8) & 0xFF);
                }
                onJavaMicrophoneData(monoData, 640);
            }
            else if (actualRate == 48000) {
                // At 48 kHz the frame has 960 samples, and each group of three is averaged into
                // one. For example, 300, 330 and 360 become 330; integer division truncates toward
                // zero.
                for (int i = 0; i < 320; i++) {
                    int idx = i * 3;
                    int avgVal = (pcmData[idx] + pcmData[idx + 1] + pcmData[idx + 2]) / 3;
                    monoData[i * 2] = (byte) (avgVal & 0xFF);
                    monoData[i * 2 + 1] = (byte) ((avgVal >> 8) & 0xFF);
                }
                onJavaMicrophoneData(monoData, 640);
            }
            else if (actualRate == 44100) {
                // At 44.1 kHz the frame has 882 samples, read at a step of 2.75625 with linear
                // interpolation. For example, i=2 gives position 5.5125, which blends sample 5 and
                // sample 6 with weight 0.5125. Capping the next index at 881 keeps it within the
                // frame.
                for (int i = 0; i < 320; i++) {
                    double exactIdx = i * (44100.0 / 16000.0);
                    int baseIdx = (int) exactIdx;
                    int nextIdx = Math.min(baseIdx + 1, 881);
                    double weight = exactIdx - baseIdx;
                    int interpolated = (int) (pcmData[baseIdx] + weight * (pcmData[nextIdx] - pcmData[baseIdx]));
                    monoData[i * 2] = (byte) (interpolated & 0xFF);
                    monoData[i * 2 + 1] = (byte) ((interpolated >> 8) & 0xFF);
                }
                onJavaMicrophoneData(monoData, 640);
            }
            else if (actualRate == 8000) {
                // At 8 kHz each of the 160 samples is followed by its midpoint with the next
                // sample, doubling the count to 320. For example, 100 followed by 200 emits 100
                // then 150; the last sample is paired with itself. A frame at any other rate is
                // read but never forwarded.
                for (int i = 0; i < 160; i++) {
                    short s1 = pcmData[i];
                    short s2 = (i + 1 < 160) ? pcmData[i + 1] : s1;
                    int avgVal = (s1 + s2) / 2;
                    monoData[i * 4] = (byte) (s1 & 0xFF);
                    monoData[i * 4 + 1] = (byte) ((s1 >> 8) & 0xFF);
                    monoData[i * 4 + 2] = (byte) (avgVal & 0xFF);
                    monoData[i * 4 + 3] = (byte) ((avgVal >> 8) & 0xFF);
                }
                onJavaMicrophoneData(monoData, 640);
            }
        }

        try {
            // Recording is only stopped here. stopMicrophoneCapture releases the recorder once
            // this thread has exited.
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
        } catch (Throwable ignored) {}
    }

    private synchronized void recreateAudioTrack(boolean isBtCommunication) {
        try {
            // Clearing mIsRunning ends the play loop, and also any record loop, since that loop
            // checks the flag too. The join waits at most 250 ms before the old track is released.
            mIsRunning = false;

            if (mPlayThread != null) {
                try { mPlayThread.join(250); } catch (InterruptedException ignored) {}
                mPlayThread = null;
            }

            if (mAudioTrack != null) {
                try {
                    if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        mAudioTrack.pause();
                        mAudioTrack.flush();
                    }
                    mAudioTrack.release();
                } catch (Exception ignored) {}
                mAudioTrack = null;
            }

            // The new track is routed to the remembered Bluetooth device when one is known.
            // mIsRunning is set back before the thread starts, so the new loop does not exit
            // immediately.
            if (initAudioTrack(isBtCommunication)) {
                if (isBtCommunication && mActiveBtCommDevice != null && mAudioTrack != null) {
                    try { mAudioTrack.setPreferredDevice(mActiveBtCommDevice); } catch (Exception ignored) { }
                }
                mIsRunning = true;
                startPlayThread();
                Log.i(TAG, "🔄 AudioTrack reconstruit pour le profil Bluetooth (isBtComm=" + isBtCommunication + ")");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur lors de recreateAudioTrack : " + e.getMessage());
        }
    }

    private void releaseAudioEffects() {
        // Each effect is released and its field nulled on its own, so calling this method a second
        // time does nothing.
        if (mAec != null) { try { mAec.release(); } catch (Throwable ignored) {} mAec = null; }
        if (mAgc != null) { try { mAgc.release(); } catch (Throwable ignored) {} mAgc = null; }
        if (mNs != null) { try { mNs.release(); } catch (Throwable ignored) {} mNs = null; }
    }

    private void releaseBluetoothCommunication() {
        // The remembered device is cleared even when there is no AudioManager.
        mActiveBtCommDevice = null;
        if (mAudioManager == null) return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mAudioManager.clearCommunicationDevice();
            }
            if (mAudioManager.isBluetoothScoOn()) {
                mAudioManager.stopBluetoothSco();
                mAudioManager.setBluetoothScoOn(false);
            }
        } catch (Throwable ignored) {}
    }

    private void startMicrophoneCapture() {
        synchronized (mMicLock) {
            // Returns immediately if a start is already in progress or a record thread is still
            // alive. Capture also does not begin unless the permission check yields
            // PERMISSION_GRANTED.
            if (mIsMicStarting || (mRecordThread != null && mRecordThread.isAlive())) return;
            if (mContext.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "❌ PERMISSION MICRO REFUSÉE !");
                return;
            }
            mIsMicStarting = true;
        }

        try {
            boolean isBtComm = isBtCommunicationActive();

            // Routing is reapplied only when the Bluetooth decision has changed, so the audio mode
            // is not reset on every transmit.
            if (isBtComm != mLastBtCommunicationState) {
                mLastBtCommunicationState = isBtComm;
                applyRoutingToHardware(isBtComm);
            }

            if (initAudioRecord(isBtComm)) {
                if (isBtComm && mActiveBtCommDevice != null && mAudioRecord != null) {
                    try { mAudioRecord.setPreferredDevice(mActiveBtCommDevice); } catch (Exception ignored) { }
                }
                startRecordThread();
            } else {
                Log.e(TAG, "Échec de l'initialisation de l'AudioRecord pour TX");
            }
        } catch (Exception e) {
            Log.e(TAG, "Erreur au lancement du micro : " + e.getMessage());
        } finally {
            // The flag is cleared in finally, so a failed start does not block later attempts.
            synchronized (mMicLock) { mIsMicStarting = false; }
        }
    }

    private void startPlayThread() {
        // A snapshot of the track is handed to the new thread. The play loop compares that exact
        // object against the field to know when it has been replaced.
        AudioTrack track = mAudioTrack;
        if (track == null) return;
        mPlayThread = new Thread(new NativeAudioIOTask(this, 6, track), "WelmeVio_Spk_Thread");
        mPlayThread.start();
    }

    private void startRecordThread() {
        AudioRecord record = mAudioRecord;
        if (record == null) return;
        mRecordThread = new Thread(new NativeAudioIOTask(this, 7, record), "WelmeVio_Mic_Thread");
        mRecordThread.start();
    }

    private void stopMicrophoneCapture() {
        synchronized (mMicLock) {
            // The order matters. Nulling the field first makes the loop see that its recorder was
            // swapped, and stop() ends any pending read. The join then waits up to 200 ms, and
            // only after that is the recorder released, once the thread is no longer using it.
            AudioRecord record = mAudioRecord;
            mAudioRecord = null;
            if (record != null) {
                try {
                    if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
                } catch (Exception ignored) {}
            }
            if (mRecordThread != null) {
                try { mRecordThread.join(200); } catch (InterruptedException ignored) {}
                mRecordThread = null;
            }
            if (record != null) {
                try { record.release(); } catch (Exception ignored) {}
            }
            releaseAudioEffects();
        }
    }

    /**
     * Discards queued audio that has not yet played, without stopping the play thread.
     */
    public synchronized void flushSpeaker() {
        if (mAudioTrack != null) {
            try {
                if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED) mAudioTrack.flush();
            } catch (Throwable ignored) {}
        }
    }

    public boolean isRunning() { return mIsRunning; }

    public void muteForPhoneCall(boolean muted) {
        // Muting stops the microphone and drops Bluetooth routing. Unmuting only re-evaluates
        // routing, which does nothing unless the pipeline is running. The microphone comes back
        // only through setTxActive or start.
        this.mMutedByPhone = muted;
        if (muted) {
            stopMicrophoneCapture();
            releaseBluetoothCommunication();
        } else {
            updateCommunicationRoute();
        }
    }

    public synchronized void resumeMicForForeground() {
        // Unlike updateCommunicationRoute, this applies routing every time it is called. The track
        // is rebuilt only when the Bluetooth decision changed and no transmission is under way.
        // The microphone is not started here.
        if (mIsRunning && !mMutedByPhone && !MainActivity.m_isPhoneCalling) {
            boolean isBtComm = isBtCommunicationActive();
            boolean needRoutingUpdate = (isBtComm != mLastBtCommunicationState);
            mLastBtCommunicationState = isBtComm;

            applyRoutingToHardware(isBtComm);
            if (needRoutingUpdate && !mTxActive) recreateAudioTrack(isBtComm);

            Log.i(TAG, "🔼 Premier plan : Canal Bluetooth SCO/VoIP pré-connecté (isBtComm=" + isBtComm + ")");
        }
    }

    public void setHardwareFilters(boolean enabled) {
        // With a live recorder, the effects are rebuilt on its session right away. Otherwise the
        // flag is used the next time initAudioRecord succeeds.
        this.mHardwareFiltersEnabled = enabled;
        if (mAudioRecord != null && mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            applyHardwareDspFilters(mAudioRecord.getAudioSessionId(), mHardwareFiltersEnabled);
        }
    }

    public void setMutedBySystem(boolean muted) {
        this.mMutedBySystem = muted;
    }

    public void setSampleRate(int newRate) {
        // Rates of zero or less are ignored. For example, 48000 gives 960 samples, which is 1920
        // bytes per frame. initAudioTrack overwrites the speaker pair when a track is next built.
        if (newRate <= 0) return;
        mMicSampleRate = newRate;
        mMicFrameBytes = (mMicSampleRate / 50) * 2;
        mSpeakerSampleRate = newRate;
        mSpeakerFrameBytes = (mSpeakerSampleRate / 50) * 2;
    }

    public synchronized void setTxActive(boolean active) {
        // The flag is set before capture starts so the record loop's condition already holds. A
        // request to activate while muted by a phone call takes the stop path instead.
        mTxActive = active;
        if (active && !mMutedByPhone) startMicrophoneCapture();
        else stopMicrophoneCapture();
    }

    public synchronized void start() {
        // When already running, only the routing is re-evaluated.
        if (mIsRunning) {
            updateCommunicationRoute();
            return;
        }

        try {
            boolean isBtComm = isBtCommunicationActive();
            mLastBtCommunicationState = isBtComm;
            // Routing is applied before the track is built, so the track is created under the new
            // audio mode.
            applyRoutingToHardware(isBtComm);

            // If no output rate opens, stop() undoes the routing and any partial setup.
            if (!initAudioTrack(isBtComm)) {
                Log.e(TAG, "Échec de l'initialisation de l'AudioTrack");
                stop();
                return;
            }

            if (isBtComm && mActiveBtCommDevice != null && mAudioTrack != null) {
                try { mAudioTrack.setPreferredDevice(mActiveBtCommDevice); } catch (Exception ignored) {}
            }

            // Set before the play thread starts, because the loop exits at once while the flag is
            // false.
            mIsRunning = true;

            startPlayThread();
            // The microphone also opens here if transmit was requested before start, or if
            // MainActivity reports push-to-talk is active.
            if (mTxActive || MainActivity.m_isPttActive) startMicrophoneCapture();

            Log.i(TAG, "Pipeline Audio démarré (isBtComm=" + isBtComm + ")");
        } catch (Exception e) {
            Log.e(TAG, "Erreur au démarrage de l'Audio IO : " + e.getMessage(), e);
            stop();
        }
    }

    public synchronized void stop() {
        // Both flags are cleared first so both loops fall out. The microphone is then stopped, the
        // play thread is joined for up to 350 ms, and the track is released. Every step checks for
        // null, so calling this on a never-started instance only resets flags and routing.
        mIsRunning = false;
        mTxActive = false;

        stopMicrophoneCapture();

        try {
            if (mPlayThread != null) {
                mPlayThread.join(350);
                mPlayThread = null;
            }
        } catch (InterruptedException ignored) {}

        if (mAudioTrack != null) {
            try {
                if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    mAudioTrack.pause();
                    mAudioTrack.flush();
                }
                mAudioTrack.release();
            } catch (Exception ignored) {}
            mAudioTrack = null;
        }

        releaseBluetoothCommunication();
        Log.i(TAG, "Pipeline Audio arrêté proprement");
    }

    public synchronized void suspendMicForBackground() {
        // Playback keeps running, and only its queued audio is flushed. Resetting the Bluetooth
        // state to false matches the routing just released, so the next resume or update sees a
        // change when Bluetooth is available.
        mTxActive = false;

        stopMicrophoneCapture();
        releaseBluetoothCommunication();
        mLastBtCommunicationState = false;
        flushSpeaker();
        Log.i(TAG, "🔽 Arrière-plan : Micro et Bluetooth SCO libérés pour les autres applications");
    }

    public synchronized void updateCommunicationRoute() {
        // Does nothing when the pipeline is stopped or a phone call is active.
        if (!mIsRunning || mMutedByPhone || MainActivity.m_isPhoneCalling) return;

        boolean isBtComm = isBtCommunicationActive();

        boolean stateChanged = (isBtComm != mLastBtCommunicationState);
        boolean deviceChanged = false;

        // On API 31 and later, the route counts as changed when the system has no communication
        // device, or when its id differs from the remembered Bluetooth device.
        if (isBtComm && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mAudioManager != null) {
                AudioDeviceInfo currentHwDev = mAudioManager.getCommunicationDevice();
                if (currentHwDev == null || (mActiveBtCommDevice != null && currentHwDev.getId() != mActiveBtCommDevice.getId())) {
                    deviceChanged = true;
                }
            }
        }

        if (stateChanged || deviceChanged) {
            mLastBtCommunicationState = isBtComm;
            applyRoutingToHardware(isBtComm);
            // A device change only re-routes. The track is rebuilt only when the Bluetooth state
            // itself flipped and no transmission is under way.
            if (stateChanged && !mTxActive) recreateAudioTrack(isBtComm);
        }
    }
}
