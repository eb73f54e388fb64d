package peldalin.welmevio.basic2;

import android.media.AudioRecord;
import android.media.AudioTrack;

/**
 * Runnable chosen by kind: 6 runs the speaker loop on the stored track, and any other value runs
 * the microphone loop on the stored recorder.
 */
public final class NativeAudioIOTask implements Runnable {

    /**
     * The kind.
     */
    public final int kind;

    /**
     * The audio IO.
     */
    public final NativeAudioIO io;

    /**
     * The track or recorder the loop runs on.
     */
    public final Object target;

    /**
     * Instantiates a new audio loop task.
     *
     * @param io the audio IO
     * @param kind the kind
     * @param target the track or recorder
     */
    public NativeAudioIOTask(final NativeAudioIO io, final int kind, final Object target) {
        this.kind = kind;
        this.io = io;
        this.target = target;
    }

    /**
     * Run.
     */
    @Override
    public final void run() {
        switch (kind) {
            case 6 -> {
                NativeAudioIO.runPlayLoop(io, (AudioTrack) target);
            }
            default -> {
                NativeAudioIO.runRecordLoop(io, (AudioRecord) target);
            }
        }
    }

}
