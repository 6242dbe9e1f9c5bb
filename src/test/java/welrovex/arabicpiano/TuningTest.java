/*
 * Covers the Tune dialog and FreqMapper, which turn checked notes into quarter-flat playback
 * rates. The dialog lists Default Classic at row 0 and twelve note rows, and OK applies the checks
 * to the keyboard. Checking a note unchecks row 0, clearing every note checks row 0 again, and
 * checking row 0 clears the notes. FreqMapper.getmap takes a 13-entry boolean array indexed like
 * the dialog rows and a classic flag, returns a map from key number to rate, and sets tunechecked
 * for each key it retunes.
 */
package welrovex.arabicpiano;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.CheckedTextView;
import android.widget.ListView;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 3: the Tune dialog and the quarter-flat rates it applies. */
@RunWith(RobolectricTestRunner.class)
public class TuningTest {
    private static final float QUARTER_FLAT = (float) Math.pow(2, -1 / 24.0);
    /**
     * Row numbers in the dialog list, which are also indices into getmap's boolean array.
     */
    private static final int SI = 7, DO_SHARP = 8, DO = 1, RE = 2;

    private MainActivity a;
    private ListView list;

    /**
     * Opens the Tune dialog and keeps its list; the dialog must be showing.
     */
    private void openDialog() {
        a.findViewById(R.id.tunning).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        list = dialog.findViewById(R.id.listview);
    }

    /**
     * Row views come straight from the adapter, so their checked state reflects the adapter's
     * state rather than an on-screen view.
     */
    private CheckedTextView row(int i) {
        return (CheckedTextView) list.getAdapter().getView(i, null, list);
    }

    private void click(int i) {
        list.performItemClick(row(i), i, i);
    }

    private void ok() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
    }

    /**
     * Presses and lifts the key at x, then returns the rate of the newest playback of the given
     * sample.
     */
    private float playedRate(int x, int rawId) {
        Keyboard.touch(a, MotionEvent.ACTION_DOWN, x, 250);
        Keyboard.touch(a, MotionEvent.ACTION_UP, x, 250);
        return Keyboard.lastPlay(a, rawId).rate;
    }

    @Test
    public void dialogChecksAreExclusiveAndOkRetunesAllThreeOctaves() {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        openDialog();
        // Default Classic plus twelve notes.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("Default Classic", row(0).getText().toString());
        assertTrue(row(0).isChecked());

        click(SI);
        assertTrue(row(SI).isChecked());
        assertFalse(row(0).isChecked());
        click(SI);                                   // nothing left checked: Default Classic is back
        assertTrue(row(0).isChecked());
        click(SI);
        click(RE);
        click(0);                                    // Default Classic clears the others
        assertTrue(row(0).isChecked());
        assertFalse(row(SI).isChecked() || row(RE).isChecked());

        click(SI);
        click(DO);
        ok();
        float si4 = 0.9438743f, si = 1.8877486f;     // key 6 is played from c5, 13 from c5, 20 from c6
        // The 1e-3 tolerance allows for float rounding in the flattened rates.
        assertEquals(si4 * QUARTER_FLAT, playedRate(6 * 180 + 90, R.raw.pianoc5), 1e-3);
        assertEquals(si * QUARTER_FLAT, playedRate(13 * 180 + 90, R.raw.pianoc5), 1e-3);
        assertEquals(si * QUARTER_FLAT, playedRate(20 * 180 + 90, R.raw.pianoc6), 1e-3);
        // La is not checked, so its rate stays at 2^(9/12).
        assertEquals(1.6817929f, playedRate(19 * 180 + 90, R.raw.pianoc6), 1e-6); // La stays
        // The mark sits at the label's inset, KeyH - 180 down; on keys with no black key at their left it shows.
        int markY = Keyboard.bitmap(a).getHeight() * 8 / 10 - 180;
        assertTrue("O mark on Do", Keyboard.darkPixels(Keyboard.bitmap(a), 7 * 180, markY - 30, 7 * 180 + 60, markY) > 10);
        // Key 3 is not retuned, so its box has no dark pixels.
        assertEquals(0, Keyboard.darkPixels(Keyboard.bitmap(a), 3 * 180, markY - 30, 3 * 180 + 60, markY));

        openDialog();
        // Choosing Default Classic and pressing OK restores every rate and removes the marks.
        click(0);
        ok();
        assertEquals(si4, playedRate(6 * 180 + 90, R.raw.pianoc5), 1e-6);
        assertEquals(si, playedRate(20 * 180 + 90, R.raw.pianoc6), 1e-6);
        assertEquals(0, Keyboard.darkPixels(Keyboard.bitmap(a), 7 * 180, markY - 30, 7 * 180 + 60, markY));
    }

    @Test
    public void sharpsRetuneTheirBlackKeysAndTopDoFollowsDoAlone() {
        // getmap is called directly, with no activity involved.
        FreqMapper fmap = new FreqMapper();
        boolean[] list = new boolean[13];
        list[DO_SHARP] = true;
        HashMap<Integer, Float> map = fmap.getmap(list, false);
        // Keys 22, 27 and 32, five black keys apart, all get the same flattened rate and are all
        // flagged.
        for (int key : new int[] {22, 27, 32}) {
            assertEquals(1.0594631f * QUARTER_FLAT, map.get(key), 1e-3);
            assertTrue(fmap.tunechecked[key]);
        }
        assertEquals(1.1892071f, map.get(23), 1e-6);   // Re# stays
        assertEquals(1f, map.get(0), 1e-6);            // Do stays

        list[DO_SHARP] = false;
        list[RE] = true;
        map = fmap.getmap(list, false);
        // Each call rebuilds the map from the list alone, so key 22 returns to its plain semitone
        // rate.
        assertEquals(1.0594631f, map.get(22), 1e-6);   // the earlier choice is gone
        assertEquals(2f, map.get(21), 1e-6);
        // With only Re checked, the top Do keeps rate 2 and is not flagged.
        assertFalse(fmap.tunechecked[21]);

        list[DO] = true;
        map = fmap.getmap(list, false);
        // Checking Do flattens Do keys 0, 7 and 14.
        for (int key : new int[] {0, 7, 14}) assertEquals(QUARTER_FLAT, map.get(key), 1e-3);
        // The top Do, key 21, follows Do: 2 times the quarter flat.
        assertEquals(2f * QUARTER_FLAT, map.get(21), 1e-3);
        assertTrue(fmap.tunechecked[21]);
        assertEquals(2f, fmap.getmap(list, true).get(21), 1e-6);    // Classic ignores the list
    }
}
