package welrovex.arabicpiano;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import java.lang.reflect.Field;
import java.util.List;
import org.robolectric.shadows.ShadowSoundPool;

/** What the tests read and touch on a running MainActivity, as a person sees and uses it. */
final class Keyboard {
    static final int WHITE = 0xFFFFFFFF, WHITE_PRESSED = 0xFFA8C8F8, BLACK = 0xFF202020, BLACK_PRESSED = 0xFF2848B8;

    private Keyboard() {
    }

    static Bitmap bitmap(MainActivity activity) {
        ImageView iv = activity.findViewById(R.id.imageView1);
        return ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    /** Counts the label-dark pixels in a box, to tell whether text is drawn there. */
    static int darkPixels(Bitmap b, int left, int top, int right, int bottom) {
        int n = 0;
        for (int x = left; x < right; x++)
            for (int y = top; y < bottom; y++)
                if ((b.getPixel(x, y) & 0xFF) < 0x60 && b.getPixel(x, y) != BLACK) n++;
        return n;
    }

    /** The SoundPool that MainActivity keeps in the named field. */
    static ShadowSoundPool pool(MainActivity activity, String field) {
        try {
            Field f = MainActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            return shadowOf((SoundPool) f.get(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static ShadowSoundPool.Playback lastPlay(MainActivity activity, int rawId) {
        List<ShadowSoundPool.Playback> plays = pool(activity, "soundpool").getResourcePlaybacks(rawId);
        return plays.isEmpty() ? null : plays.get(plays.size() - 1);
    }

    /** Sends one touch event to the keyboard: pointer i at (xy[2i], xy[2i+1]), ids 0, 1, ... */
    static void touch(MainActivity activity, int action, float... xy) {
        int[] ids = new int[xy.length / 2];
        for (int i = 0; i < ids.length; i++) ids[i] = i;
        touch(activity, action, ids, xy);
    }

    /** The same with the pointers' ids given, as they stay when an earlier finger lifts. */
    static void touch(MainActivity activity, int action, int[] ids, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = ids[i];
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        activity.findViewById(R.id.imageView1).dispatchTouchEvent(event);
        event.recycle();
    }
}
