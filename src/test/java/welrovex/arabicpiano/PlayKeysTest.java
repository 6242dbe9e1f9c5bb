/*
 * Checks that touches on the keyboard image play the right sample at the right rate and volume,
 * repaint the pressed key, and follow fingers that slide or join. White keys are 180 pixels wide,
 * so x = k*180 + 90 is the middle of white key k. Black keys sit near the top, across the
 * boundaries between white keys, for example at x 180, y 50. Rates step by semitones of 2^(1/12)
 * from the sample that is used.
 */
package welrovex.arabicpiano;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.view.MotionEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Job 2: keys played by touch on the keyboard image. */
@RunWith(RobolectricTestRunner.class)
public class PlayKeysTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP, MOVE = MotionEvent.ACTION_MOVE;
    private MainActivity a;
    /**
     * The expected playback volume on both channels: the stream's 6 over its maximum.
     */
    private float musicFraction;

    @Before
    public void start() {
        AudioManager mgr = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        musicFraction = 6f / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Checks the newest playback of a sample: the given rate, the music-fraction volume on both
     * sides, and loop 0, which means play once.
     */
    private void assertPlayed(int rawId, float rate) {
        ShadowSoundPool.Playback p = Keyboard.lastPlay(a, rawId);
        assertNotNull(p);
        assertEquals(rate, p.rate, 1e-6);
        assertEquals(musicFraction, p.leftVolume, 1e-6);
        assertEquals(musicFraction, p.rightVolume, 1e-6);
        assertEquals(0, p.loop);
    }

    @Test
    public void fingerDownPlaysTheKeysSampleAtItsRate() {
        Keyboard.touch(a, DOWN, 90, 250);       // Do, key 0
        assertPlayed(R.raw.pianoc4, 1f);
        Keyboard.touch(a, UP, 90, 250);
        Keyboard.touch(a, DOWN, 180, 50);       // Do#, key 22
        // One semitone above c4: 2^(1/12).
        assertPlayed(R.raw.pianoc4, 1.0594631f);
        Keyboard.touch(a, UP, 180, 50);
        Keyboard.touch(a, DOWN, 270, 50);       // Re, key 1, between two black keys
        // Two semitones above c4: 2^(2/12).
        assertPlayed(R.raw.pianoc4, 1.122462f);
        Keyboard.touch(a, UP, 270, 50);
        Keyboard.touch(a, DOWN, 6 * 180 + 90, 250); // Si, key 6, from the c5 sample
        // Si is one semitone below c5, so its rate is below 1, 2^(-1/12).
        assertPlayed(R.raw.pianoc5, 0.9438743f);
        Keyboard.touch(a, UP, 6 * 180 + 90, 250);
        Keyboard.touch(a, DOWN, 21 * 180 + 90, 250); // top Do, key 21
        // Key 21 plays c6 at rate 2, one octave above that sample.
        assertPlayed(R.raw.pianoc6, 2f);
    }

    @Test
    public void pressedKeysAreDrawnAndRestoredBlackAfterWhiteToo() {
        Bitmap b = Keyboard.bitmap(a);
        Keyboard.touch(a, DOWN, 90, 200);
        assertEquals(Keyboard.WHITE_PRESSED, b.getPixel(90, 200));
        // The black key overlapping the pressed white key keeps its colour, so black keys are
        // drawn over the white key's highlight.
        assertEquals(Keyboard.BLACK, b.getPixel(180, 50));     // the black key beside it is not painted over
        Keyboard.touch(a, UP, 90, 200);
        assertEquals(Keyboard.WHITE, b.getPixel(90, 200));
        Keyboard.touch(a, DOWN, 180, 50);
        assertEquals(Keyboard.BLACK_PRESSED, b.getPixel(180, 50));
        Keyboard.touch(a, UP, 180, 50);
        // Lifting restores the key to black, not to white.
        assertEquals(Keyboard.BLACK, b.getPixel(180, 50));
    }

    @Test
    public void heldFingerSlidesToNextKeyAndFingersPlayTogether() {
        Bitmap b = Keyboard.bitmap(a);
        Keyboard.touch(a, DOWN, 90, 250);
        Keyboard.touch(a, MOVE, 100, 250);                     // same key: nothing new
        // A move within the same key starts no new playback.
        assertEquals(1, Keyboard.pool(a, "soundpool").getResourcePlaybacks(R.raw.pianoc4).size());
        Keyboard.touch(a, MOVE, 270, 250);                     // slides onto Re
        assertPlayed(R.raw.pianoc4, 1.122462f);
        // Sliding off a key removes that key's highlight.
        assertEquals(Keyboard.WHITE, b.getPixel(90, 250));
        assertEquals(Keyboard.WHITE_PRESSED, b.getPixel(270, 250));

        // POINTER_DOWN with index 1 in its index bits marks the second pointer as the one that
        // went down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        Keyboard.touch(a, secondDown, 270, 250, 7 * 180 + 90, 250); // a second finger on the middle Do
        // Key 7 is the middle Do, played from c5 at rate 1.
        assertPlayed(R.raw.pianoc5, 1f);
        assertEquals(Keyboard.WHITE_PRESSED, b.getPixel(270, 250));
        assertEquals(Keyboard.WHITE_PRESSED, b.getPixel(7 * 180 + 90, 250));

        // POINTER_UP with its index bits at 0 lifts the first pointer.
        Keyboard.touch(a, MotionEvent.ACTION_POINTER_UP, 270, 250, 7 * 180 + 90, 250); // the first finger lifts
        Keyboard.touch(a, MOVE, new int[] {1}, 8 * 180 + 90, 250);  // the second, now at index 0, slides onto Re
        assertPlayed(R.raw.pianoc5, 1.122462f);
        assertEquals(Keyboard.WHITE, b.getPixel(7 * 180 + 90, 250));
        assertEquals(Keyboard.WHITE_PRESSED, b.getPixel(8 * 180 + 90, 250));
    }
}
