/*
 * Drives a fully set up MainActivity through its control bar: the rhythm play and pause button,
 * the rhythm and music volume bars, and the settings button with the Setting screen it opens.
 * Sound is checked through the playbacks that Robolectric's SoundPool shadow records, reached via
 * Keyboard.pool, and the keyboard is checked through its drawn bitmap. In the settings case,
 * MainActivity must be paused before Setting is built and resumed after Setting finishes, because
 * the case relies on MainActivity reading the preferences back when it resumes.
 */
package welrovex.arabicpiano;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

/** Jobs 4 to 7: the rhythm button, the two volume bars and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private AudioManager mgr;
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before
    public void start() {
        // The music stream is fixed at 10 before the activity is built, so the music bar's start
        // position and every volume fraction below are known.
        mgr = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // setup() takes the activity through create, start and resume, so the bar and the keyboard
        // are live when each case begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    /**
     * Reads which drawable resource the play button's background was made from, to tell the play
     * icon from the pause icon.
     */
    private int playIcon() {
        return shadowOf(a.findViewById(R.id.play).getBackground()).getCreatedFromResId();
    }

    /**
     * Playbacks of the rhythm sample on the pool MainActivity keeps in its rythempool field; each
     * start adds one entry.
     */
    private List<ShadowSoundPool.Playback> rhythmPlays() {
        return Keyboard.pool(a, "rythempool").getResourcePlaybacks(R.raw.rythem18);
    }

    @Test
    public void playButtonLoopsRhythmPausesAndLeavingStopsIt() {
        View play = a.findViewById(R.id.play);
        play.performClick();
        assertEquals(1, rhythmPlays().size());
        // -1 is SoundPool's value for looping forever.
        assertEquals(-1, rhythmPlays().get(0).loop);
        assertEquals(R.drawable.icon_pause1, playIcon());
        // A second press pauses: no playback is added and the icon goes back to play.
        play.performClick();
        assertEquals(1, rhythmPlays().size());
        assertEquals(R.drawable.icon_play1, playIcon());
        play.performClick();
        assertEquals(2, rhythmPlays().size());
        // Leaving the activity while the rhythm is playing resets the button to the play icon.
        controller.pause();
        assertEquals(R.drawable.icon_play1, playIcon());
        controller.resume();
        play.performClick();                       // stopped, so the next press plays again
        assertEquals(3, rhythmPlays().size());
    }

    @Test
    public void rhythmBarSetsTheVolumeTheNextPlayUses() {
        SeekBar bar = a.findViewById(R.id.rythseekBar);
        // The music fraction, 10 over the stream maximum, by which the rhythm volume is scaled.
        float music = 10f / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        bar.setProgress(40);
        a.findViewById(R.id.play).performClick();
        // Rhythm volume is progress / 80 times the music fraction, so a progress of 40 gives half
        // of it.
        assertEquals(40 * music / 80, rhythmPlays().get(0).leftVolume, 1e-6);
        // Pauses again so the next press starts a new playback, at index 1.
        a.findViewById(R.id.play).performClick();

        // Raising the stream to its maximum makes the music fraction 1, so the bar alone sets the
        // level.
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        bar.setProgress(100);                      // 1.25, capped at 1
        a.findViewById(R.id.play).performClick();
        assertEquals(1f, rhythmPlays().get(1).leftVolume, 1e-6);
        assertEquals(1f, rhythmPlays().get(1).rightVolume, 1e-6);
    }

    @Test
    public void musicBarStartsAtSystemVolumeAndSetsIt() {
        SeekBar bar = a.findViewById(R.id.seekBar);
        // The music bar spans the stream's whole range and starts at the volume set in start().
        assertEquals(mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(10, bar.getProgress());
        bar.setProgress(3);
        // Moving the bar writes straight through to the system stream volume.
        assertEquals(3, mgr.getStreamVolume(AudioManager.STREAM_MUSIC));
        // x 90 is the middle of the first key, which plays the c4 sample; its volume follows the
        // new level, 3 over the maximum.
        Keyboard.touch(a, MotionEvent.ACTION_DOWN, 90, 250);
        assertEquals(3f / bar.getMax(), Keyboard.lastPlay(a, R.raw.pianoc4).leftVolume, 1e-6);
    }

    @Test
    public void settingsScreenChangesAreAppliedOnReturn() {
        a.findViewById(R.id.setting).performClick();
        // The click starts Setting with an explicit intent, which is caught here instead of being
        // launched.
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
        controller.pause();
        // Setting is built from that same intent while MainActivity stays paused.
        Setting s = Robolectric.buildActivity(Setting.class, intent).setup().get();

        EditTextPreference width = (EditTextPreference) s.findPreference("key_width");
        // 180 is the default key width, the same 180-pixel key the other cases measure with.
        assertEquals("180", width.getText());
        ListView list = s.getListView();
        // Rows 1 to 3 of the preference list are check boxes, all on by default; row 0 is the key
        // width.
        for (int i = 1; i <= 3; i++) {
            assertTrue(((CheckBoxPreference) list.getAdapter().getItem(i)).isChecked());
            list.performItemClick(null, i, i);     // unchecks pressed keys, labels, screen on
        }
        list.performItemClick(null, 0, 0);         // the key width dialog
        width.getEditText().setText("150");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the dialog's positive click commit the text before it is
        // read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("150", width.getText());
        s.finish();

        controller.resume();
        // 22 white keys at the new width of 150 pixels.
        assertEquals(150 * 22, Keyboard.bitmap(a).getWidth());
        // Key height is 8/10 of the bitmap, and labels end at 0.9 of it, so the box covers the
        // first key's label band.
        int keyH = Keyboard.bitmap(a).getHeight() * 8 / 10, base = (int) (keyH * 0.9);
        assertEquals("no labels", 0, Keyboard.darkPixels(Keyboard.bitmap(a), 0, base - 30, 150, base));
        Keyboard.touch(a, MotionEvent.ACTION_DOWN, 75, 250);
        assertNotNull(Keyboard.lastPlay(a, R.raw.pianoc4));
        // x 75 is the middle of the first 150-pixel key.
        assertEquals(Keyboard.WHITE, Keyboard.bitmap(a).getPixel(75, 250)); // no press highlight
        // The keep-screen-on flag is cleared once the box is unchecked.
        assertEquals(0, a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
