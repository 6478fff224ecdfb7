/*
 * A ViewPager whose swipe paging is turned off: scrollLocked is never changed from true, so both
 * touch handlers return false without passing the event to ViewPager.
 */
package alranix.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NoScrollViewPager extends ViewPager {

	private boolean scrollLocked = true;

	public NoScrollViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		return !scrollLocked && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		return !scrollLocked && super.onTouchEvent(ev);
	}
}
