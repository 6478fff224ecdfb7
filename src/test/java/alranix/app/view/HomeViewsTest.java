/*
 * Starts MainActivity fully and works its Home views the way a user would. The clear icon is
 * detected as the field's right compound drawable, a tap is a DOWN and an UP sent through
 * dispatchTouchEvent, and the pager gets a swipe built from a run of moves. The tests expect the
 * icon only while a field has both focus and text, a tap on the icon to empty the field, and the
 * page to change only through setCurrentItem.
 */
package alranix.app.view;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import alranix.app.qrgen.MainActivity;
import alranix.app.qrgen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The clear button of Home's text fields and the page switcher, in the running app. */
@RunWith(RobolectricTestRunner.class)
public class HomeViewsTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Sends a DOWN and then an UP 50 ms later at the same x on the middle row, which the view sees
     * as one tap.
     */
    private static void tap(View view, float x, long at) {
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /**
     * Index 2 of getCompoundDrawables is the right drawable, and null there means no clear icon is
     * shown.
     */
    private static View clearIcon(ClearEditText field) {
        return field.getCompoundDrawables()[2] == null ? null : field;
    }

    @Test
    public void clearIconShowsWhileFocusedWithTextAndEmptiesTheField() {
        ClearEditText field = (ClearEditText) activity.findViewById(R.id.et_text);
        // The icon needs both focus and text. There is none with focus alone, one once text is
        // set, and none again after focus leaves.
        assertNull(clearIcon(field));
        field.requestFocus();
        assertNull(clearIcon(field));
        field.setText("abc");
        assertNotNull(clearIcon(field));
        field.clearFocus();
        assertNull(clearIcon(field));

        field.requestFocus();
        long now = SystemClock.uptimeMillis();
        // A tap near the left edge lands on the text, so the content is kept.
        tap(field, 10, now);
        assertEquals("abc", field.getText().toString());
        int iconWidth = field.getCompoundDrawables()[2].getIntrinsicWidth();
        // This x is the icon's horizontal middle: the width, minus the right padding, minus half
        // the icon width.
        tap(field, field.getWidth() - field.getPaddingRight() - iconWidth / 2f, now + 1000);
        assertEquals("", field.getText().toString());
        // Emptying the field also hides the icon, since no text is left.
        assertNull(clearIcon(field));
    }

    @Test
    public void unfocusedLinkFieldShowsNoClearIcon() {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling lets the tab change and its fragment work run before the page is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0);
        // The page fragment is found by the tag FragmentPagerAdapter gives its pages:
        // "android:switcher:", then the container id, then position 1.
        ClearEditText link = (ClearEditText) home.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":1").getView().findViewById(R.id.et_text);
        assertEquals("http://", link.getText().toString());
        assertFalse(link.hasFocus());
        assertNull(clearIcon(link));
    }

    @Test
    public void pagesChangeBySetCurrentItemOnlyNotBySwipe() {
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.vp_pages);
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());

        // A swipe to the left over the Records page: a plain ViewPager would move on to Me.
        long now = SystemClock.uptimeMillis();
        // Ten moves of 28 px carry the finger from x 300 to x 20 within 120 ms.
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 28, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, 20, y, 0));
        // Idling runs any scrolling or settling the pager posted before the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
    }
}
