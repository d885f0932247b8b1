package engine;

import com.braberel.supersonichd.MixtapesWrapper;

import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine: answers MixtapesWrapper's two native callbacks under
 * Robolectric and counts each call.
 */
@Implements(MixtapesWrapper.class)
public class ShadowMixtapesWrapper {

    public static final AtomicInteger analysed = new AtomicInteger();

    public static final AtomicInteger playing = new AtomicInteger();

    @Implementation
    protected static void onMixtapesSongAnalyzedCallback() {
        analysed.incrementAndGet();
    }

    @Implementation
    protected static void onSongIsPlayingCallback() {
        playing.incrementAndGet();
    }
}
