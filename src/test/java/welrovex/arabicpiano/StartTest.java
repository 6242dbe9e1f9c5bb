/*
 * Launches the app the way the package manager's launch intent would and checks the first screen.
 * The checks cover no title bar, the control bar's five children in order, a matrix-scaled
 * keyboard image, the drawn keyboard bitmap, and the ad banner last in its parent. Bitmap checks
 * sample pixels at known places, with 180-pixel white keys filling the top 8/10 of the bitmap.
 */
package welrovex.arabicpiano;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.gms.ads.AdView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the manifest's launcher opens with its bar, its keyboard drawn, and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensWithBarAndDrawnKeyboard() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("welrovex.arabicpiano");
        // The manifest's launcher must resolve to MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        LinearLayout bar = a.findViewById(R.id.bar1);
        int[] order = {R.id.tunning, R.id.play, R.id.rythseekBar, R.id.seekBar, R.id.setting};
        for (int i = 0; i < order.length; i++) assertEquals(order[i], bar.getChildAt(i).getId());
        // With MATRIX, the image is drawn through the view's image matrix instead of being fitted
        // to the view.
        assertEquals(ImageView.ScaleType.MATRIX, ((ImageView) a.findViewById(R.id.imageView1)).getScaleType());

        Bitmap b = Keyboard.bitmap(a);
        // 22 white keys of 180 pixels each.
        assertEquals(22 * 180, b.getWidth());
        int keyH = (int) (b.getHeight() * 0.8);
        assertEquals(Keyboard.WHITE, b.getPixel(90, 100));           // Do, above the black keys
        assertEquals(Keyboard.WHITE, b.getPixel(270, 50));           // Re, between two black keys
        assertEquals(Keyboard.BLACK, b.getPixel(180, 50));           // Do#
        // Just above keyH is still key; just below it the pixel is transparent 0.
        assertEquals(Keyboard.WHITE, b.getPixel(90, keyH - 3));
        assertEquals(0, b.getPixel(90, keyH + 2));                   // below the keys nothing is drawn
        // x 180 just above the key bottom lies in the gap between keys 0 and 1, below the black
        // key, so it must not be white.
        assertNotEquals(Keyboard.WHITE, b.getPixel(180, keyH - 10)); // neighbouring white keys stay apart
        int base = (int) (keyH * 0.9);
        // Labels end at 0.9 of the key height; more than 20 dark pixels in this box over key 0
        // show that its label is drawn.
        assertTrue("Do label", Keyboard.darkPixels(b, 60, base - 30, 170, base) > 20);

        View ad = a.findViewById(R.id.adView);
        assertTrue(ad instanceof AdView);
        ViewGroup root = (ViewGroup) ad.getParent();
        // The banner must be the last child of its parent.
        assertSame(ad, root.getChildAt(root.getChildCount() - 1));
    }
}
