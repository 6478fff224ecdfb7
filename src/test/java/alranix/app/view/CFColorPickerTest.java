/*
 * Tests the picker's touch mapping on a fixed 500 px layout by sending single ACTION_DOWN events
 * and reading getColor() back as hue, saturation and value. Touches inside radius 190 set hue by
 * angle and saturation by distance. Touches in the ring from 190 to 200 set brightness and keep
 * the hue. The last test checks that setColor and the saved view state keep the exact ARGB value.
 */
package alranix.app.view;

import android.graphics.Color;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CFColorPickerTest {

    /**
     * A new picker is built by layOut before every test, so colours never carry between tests.
     */
    private CFColorPicker picker;

    /** A 500 px picker: centre (250, 250), wheel radius 190, brightness ring out to 200. */
    @Before
    public void layOut() {
        picker = new CFColorPicker(RuntimeEnvironment.getApplication());
        // The view has no window, so it is measured and laid out by hand. The centre and radii in
        // the comment above hold only for this 500 by 500 size.
        picker.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 500, 500);
    }

    /**
     * Calls onTouchEvent directly, skipping dispatch, and converts the resulting colour to hue,
     * saturation and value.
     */
    private float[] touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        picker.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        float[] hsv = new float[3];
        Color.colorToHSV(picker.getColor(), hsv);
        return hsv;
    }

    @Test
    public void wheelSetsHueFromTheAngleAndSaturationFromTheDistance() {
        // A fresh picker starts white. A touch at the exact centre has saturation 0, so the colour
        // stays white.
        assertEquals(Color.WHITE, picker.getColor());
        touch(250, 250);
        assertEquals(Color.WHITE, picker.getColor());

        // 190 px left of centre is the wheel's edge at hue 0, so full saturation gives pure red.
        touch(60, 250);
        assertEquals(Color.RED, picker.getColor());

        // Straight up, half way out: hue = -90 + 180 degrees.
        float[] hsv = touch(250, 155);
        assertEquals(90, hsv[0], 1);
        assertEquals(0.5, hsv[1], 0.01);
        assertEquals(1, hsv[2], 0.01);
    }

    @Test
    public void rightRingSetsBrightnessAndKeepsHue() {
        picker.setColor(Color.BLUE);
        // 445 is 195 px right of centre, inside the ring between 190 and 200. There brightness
        // becomes 0.5, while blue's hue of 240 stays.
        float[] hsv = touch(445, 250);
        assertEquals(240, hsv[0], 1);
        assertEquals(0.5, hsv[2], 0.01);

        // The same 195 px distance straight down gives brightness 1, so the ring's brightness
        // depends on the angle of the touch.
        hsv = touch(250, 445);
        assertEquals(1, hsv[2], 0.01);
    }

    @Test
    public void colorIsKeptBySetColorAndBySavedState() {
        picker.setColor(0xff336699);
        assertEquals(0xff336699, picker.getColor());

        // Hierarchy state is stored under the view id, so both pickers need the same id, 7, for
        // restoreHierarchyState to find the saved colour.
        picker.setId(7);
        SparseArray<Parcelable> state = new SparseArray<>();
        picker.saveHierarchyState(state);
        CFColorPicker restored = new CFColorPicker(RuntimeEnvironment.getApplication());
        restored.setId(7);
        restored.restoreHierarchyState(state);
        assertEquals(0xff336699, restored.getColor());
    }
}
