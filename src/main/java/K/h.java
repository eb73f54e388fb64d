package K;

import android.media.AudioRecord;
import android.media.AudioTrack;

import peldalin.welmevio.basic2.NativeAudioIO;

/**
 * Runnable chosen by kind: 6 runs the speaker loop on the stored track, and any other value runs
 * the microphone loop on the stored recorder.
 */
public final class h implements Runnable {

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
    public h(final NativeAudioIO io, final int kind, final Object target) {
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
                NativeAudioIO.b(io, (AudioTrack) target);
            }
            default -> {
                NativeAudioIO.a(io, (AudioRecord) target);
            }
        }
    }

}
