/*
 * A square custom view for picking a color in HSV. At its center is a hue/saturation wheel bitmap.
 * In the brightness style, the right half-ring around the wheel sets the value through the touch
 * angle. The hsv array is the shared state: onTouchEvent writes it, onDraw and the draw helpers
 * read it, and getColor converts it to an ARGB int. onSizeChanged must run before onDraw, because
 * it computes the radii, builds wheelBitmap, the two half-ring paths and rotationMatrix.
 */
package alranix.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CFColorPicker extends View {
	/** 指示填充的圆环 */
	private Paint ringFillPaint;

	private Paint wheelPaint, trianglePaint, indicatorPaint, cursorPaint;

	private Paint valuePaint;

	/** 用于颜色的选择 */
	private Bitmap wheelBitmap;

	private Path ringPath, innerPath, trianglePath;

	private RectF outerRect, innerRect, markerRect;

	private int radius;

	private int innerRadius;

	private int outerRadius;

	private int triangleOffset;

	private int edgePadding;

	private int strokeWidth;

	private int pointerSize;

	private final int markerPaint = 10;

	private Matrix rotationMatrix;

	private final int defaultStrokeWidth = 2;

	private final int defaultTickWidth = 4;

	private final int defaultGapWidth = 4;

	private int pickerStyle = PICKER_COLOR_BRIGHTNESS;

	/**
	 * Hue in degrees, then saturation and value in 0..1; the default {0, 0, 1} is white.
	 */
	private float[] hsv = {0, 0, 1f};

	private ColorChangeListener colorListener;

	public CFColorPicker(final Context context) {
		super(context);
		initPaints();
	}

	public CFColorPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	public CFColorPicker(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	/** 根据给定的大小生成色轮位图 */
	private Bitmap createWheelBitmap(final int width, final int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Thirteen stops 30 degrees apart, starting at hue 180. Stop 6 is hue 0, so red sits at
		// the left (180 degrees of the sweep), and cyan sits at the right where the sweep starts.
		// This matches the touch mapping, where hue is atan2 + 180. The last stop repeats the
		// first to close the circle.
		int colors[] = new int[13];
		float hue = 180;
		float hsvt[] = {0, 1, 1};
		for (int i = 0; i < colors.length; i++) {
			hsvt[0] = (i * 360 / 12 + hue) % 360;
			colors[i] = Color.HSVToColor(hsvt);
		}
		colors[colors.length - 1] = colors[0];
		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, colors, null);
		// The white-to-transparent radial layer over the sweep makes saturation 0 at the center
		// and 1 at the radius, matching the touch rule sat = distance / radius.
		RadialGradient radialGradient = new RadialGradient(width / 2, height / 2, radius, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient, radialGradient, PorterDuff.Mode.SRC_OVER);
		wheelPaint.setShader(composeShader);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(width / 2, height / 2, radius, wheelPaint);
		return bitmap;
	}

	private void initPaints() {
		cursorPaint = new Paint();
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setStrokeWidth(defaultStrokeWidth);
		cursorPaint.setAntiAlias(true);
		cursorPaint.setARGB(128, 0, 0, 0);

		indicatorPaint = new Paint();
		indicatorPaint.setStyle(Paint.Style.STROKE);
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setStrokeWidth(defaultStrokeWidth);

		trianglePaint = new Paint();
		trianglePaint.setAntiAlias(true);

		wheelPaint = new Paint();
		wheelPaint.setAntiAlias(true);
		wheelPaint.setDither(true);

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setDither(true);

		ringFillPaint = new Paint();
		ringFillPaint.setAntiAlias(true);

		ringPath = new Path();
		innerPath = new Path();
		trianglePath = new Path();

		outerRect = new RectF();
		innerRect = new RectF();
		markerRect = new RectF();
	}

	private void drawHueRing(final Canvas canvas) {
		ringFillPaint.setColor(Color.HSVToColor(hsv));
		canvas.drawPath(ringPath, ringFillPaint);
	}

	/** 在色轮上绘制当前选中值 */
	private void drawMarker(final Canvas canvas, final int w, final int h) {
		float v = (float) Math.toRadians(hsv[0]);
		// The negated cosine and sine undo the +180 used on touch: hue 180 at saturation 1 puts
		// the marker at (w + radius, h), the right edge.
		int markerX = w + (int) (-Math.cos(v) * hsv[1] * radius);
		int markerY = h + (int) (-Math.sin(v) * hsv[1] * radius);
		// The marker is a circle with a diameter of 0.2 × radius, centered on the chosen point.
		float size = 0.2f * radius;
		int x = (int) (markerX - size / 2);
		int y = (int) (markerY - size / 2);
		markerRect.set(x, y, x + size, y + size);
		canvas.drawOval(markerRect, cursorPaint);
	}

	private void notifyColorChanged() {
		if (colorListener != null) {
			colorListener.onColorChanged(getColor());
		}
	}

	private void drawTriangle(final Canvas canvas) {
		int w = getWidth() / 2;
		int h = getHeight() / 2;

		// Maps value to an angle on the right half: 0 gives -π/2 (top, since y grows downward),
		// 0.5 gives the rightmost point, 1 gives π/2 (bottom).
		double angle = (hsv[2] - 0.5f) * Math.PI;

		// The triangle's base spans ±π/96 radians (1.875 degrees) around the indicator angle, with
		// its tip on the outer radius and its base triangleOffset further out.
		double outerRatio = Math.PI / 96;

		double outerAngleMin = angle + outerRatio;
		double outerAngleMax = angle - outerRatio;

		double p1x = outerRadius * Math.cos(angle);
		double p1y = outerRadius * Math.sin(angle);
		double p2x = (outerRadius + triangleOffset) * Math.cos(outerAngleMin);
		double p2y = (outerRadius + triangleOffset) * Math.sin(outerAngleMin);
		double p3x = (outerRadius + triangleOffset) * Math.cos(outerAngleMax);
		double p3y = (outerRadius + triangleOffset) * Math.sin(outerAngleMax);

		trianglePath.reset();
		trianglePath.moveTo((float) p1x + w, (float) p1y + h);
		trianglePath.lineTo((float) p2x + w, (float) p2y + h);
		trianglePath.lineTo((float) p3x + w, (float) p3y + h);
		trianglePath.lineTo((float) p1x + w, (float) p1y + h);

		// Filled with the current color first, then outlined in black with the same path, so the
		// outline sits on top.
		trianglePaint.setColor(Color.HSVToColor(hsv));
		trianglePaint.setStyle(Paint.Style.FILL);
		canvas.drawPath(trianglePath, trianglePaint);
		trianglePaint.setStyle(Paint.Style.STROKE);
		trianglePaint.setStrokeJoin(Paint.Join.ROUND);
		trianglePaint.setColor(Color.BLACK);
		canvas.drawPath(trianglePath, trianglePaint);
	}

	private void drawInnerTriangle(final Canvas canvas, final int w, final int h) {
		if (pickerStyle == PICKER_COLOR_BRIGHTNESS) {
			// All three sweep stops are the same full-value color, so the right half-ring is a
			// single color that ignores the current brightness.
			float hsv2[] = {hsv[0], hsv[1], 1};
			SweepGradient sweepGradient = new SweepGradient(w, h, new int[]{Color.HSVToColor(hsv2), Color.HSVToColor(hsv2), Color.HSVToColor(hsv2)}, null);
			sweepGradient.setLocalMatrix(rotationMatrix);
			valuePaint.setShader(sweepGradient);
			canvas.drawPath(innerPath, valuePaint);
		} else {
			valuePaint.setColor(Color.HSVToColor(hsv));
			canvas.drawPath(innerPath, valuePaint);
		}
	}

	private void drawBrightnessIndicator(final Canvas canvas, final int w, final int h) {
		float brightness[] = {0f, 0f, 1f};
		// The line's gray is the inverse of the brightness (value 0.2 gives a gray of value 0.8),
		// so it contrasts with the color under it.
		brightness[2] = 1 - hsv[2];
		indicatorPaint.setColor(Color.HSVToColor(brightness));
		double angle = (hsv[2] - 0.5f) * Math.PI;
		float xx = (float) Math.cos(angle);
		float yy = (float) Math.sin(angle);
		float x0 = innerRadius * xx + w;
		float y0 = innerRadius * yy + h;
		float x1 = xx * outerRadius + w;
		float y1 = h + yy * outerRadius;
		canvas.drawLine(x0, y0, x1, y1, indicatorPaint);
		// triangleOffset is 4% of the width in integer math, so the triangle is drawn only when
		// the view is at least 25 px wide.
		if (triangleOffset > 0) {
			drawTriangle(canvas);
		}
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	public int getPickerStyle() {
		return pickerStyle;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		int w = getWidth() / 2;
		int h = getHeight() / 2;
		// The bitmap is 2 × radius square, so offsetting it by radius centers it on the view.
		canvas.drawBitmap(wheelBitmap, w - radius, h - radius, null);
		drawMarker(canvas, w, h);
		// PICKER_BASE shows only the wheel and marker. PICKER_COLOR adds the two half-rings.
		// PICKER_COLOR_BRIGHTNESS also adds the brightness indicator and enables brightness
		// touches.
		if (pickerStyle != PICKER_BASE) {
			drawHueRing(canvas);
			drawInnerTriangle(canvas, w, h);
		}
		if (pickerStyle == PICKER_COLOR_BRIGHTNESS) {
			drawBrightnessIndicator(canvas, w, h);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the smaller of the two offered sizes for both sides, whatever the spec modes, so
		// the view is always square.
		if (measuredWidth > measuredHeight) {
			setMeasuredDimension(measuredHeight, measuredHeight);
		} else {
			setMeasuredDimension(measuredWidth, measuredWidth);
		}
	}

	@Override
	protected void onRestoreInstanceState(final Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			hsv = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// hsv is stored under "color" and the parent state under "super". Restoring reads both
		// keys back and falls through to the parent for non-Bundle states.
		bundle.putFloatArray("color", hsv);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		int centerX = w / 2;
		int centerY = h / 2;
		// Everything scales with the width. For w = 500: padding 50, triangleOffset 20,
		// strokeWidth 20, outerRadius 200, innerRadius 190, and the wheel radius 190 gives a 380 ×
		// 380 bitmap.
		pointerSize = w * 2 / 100;
		edgePadding = w * 10 / 100;
		triangleOffset = w * 4 / 100;
		strokeWidth = w * 4 / 100;
		outerRadius = w / 2 - edgePadding;
		innerRadius = outerRadius - strokeWidth / 2;
		radius = innerRadius;
		outerRect.set(centerX - outerRadius, centerY - outerRadius, outerRadius + centerX, outerRadius + centerY);
		innerRect.set(centerX - innerRadius, centerY - innerRadius, centerX + innerRadius, centerY + innerRadius);

		int bitmapWidth = radius * 2;
		int bitmapHeight = radius * 2;
		wheelBitmap = createWheelBitmap(bitmapWidth, bitmapHeight);

		rotationMatrix = new Matrix();
		rotationMatrix.preRotate(270, w / 2, h / 2);

		ringPath.reset();
		innerPath.reset();
		// The ring is half of strokeWidth thick. ringPath runs the outer arc from the top leftward
		// to the bottom, then the inner arc back, giving the left half. innerPath mirrors this to
		// give the right half.
		ringPath.arcTo(outerRect, 270, -180);
		ringPath.arcTo(innerRect, 90, 180);
		innerPath.arcTo(outerRect, 270, 180);
		innerPath.arcTo(innerRect, 90, -180);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean result = true;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// Coordinates are relative to the view's center, with y growing downward.
				int x = (int) event.getX() - getWidth() / 2;
				int y = (int) event.getY() - getHeight() / 2;
				double centerDist = Math.sqrt(x * x + y * y);

				if (centerDist <= radius) {
					// atan2 gives -180..180 degrees; adding 180 shifts it to 0..360, so a touch at
					// the right edge gives hue 180. Saturation is clamped to 1 at the wheel edge.
					hsv[0] = (float) (Math.toDegrees(Math.atan2(y, x)) + 180);
					float sat = (float) (centerDist / radius);
					hsv[1] = Math.max(0f, Math.min(1f, sat));
					invalidate();
					if (colorListener != null) {
						colorListener.onHsvChanged(hsv);
					}
					notifyColorChanged();
				} else if (x >= 0 && centerDist >= innerRadius && pickerStyle == PICKER_COLOR_BRIGHTNESS) {
					// 触点位于右半边时调整亮度
					double atan = Math.atan2(y, x) / Math.PI;
					hsv[2] = (float) Math.max(0., Math.min(1., atan + 0.5));
					invalidate();
					notifyColorChanged();
				}
				break;
			default:
				result = super.onTouchEvent(event);
				break;
		}
		return result;
	}

	public void setColor(final int color) {
		// Writes into the existing hsv array in place.
		Color.colorToHSV(color, hsv);
	}

	public void setOnColorChangeListener(final ColorChangeListener listener) {
		colorListener = listener;
	}

	public void setPickerStyle(final int pickerStyle) {
		this.pickerStyle = pickerStyle;
	}

	public static final int PICKER_BASE = 0;

	public static final int PICKER_COLOR = 1;

	public static final int PICKER_COLOR_BRIGHTNESS = 2;

	/**
	 * onHsvChanged receives the view's own hsv array, not a copy, so writing to it changes the
	 * picker's color.
	 */
	public interface ColorChangeListener {
		/**
		 * 当颜色改变时，提供{@link Color}格式颜色的回调
		 * @param color
		 */
		void onColorChanged(int color);

		/**
		 * 当色相或饱和度改变时，提供当前HSV数组的回调
		 * @param hsv 当前颜色的HSV数组
		 */
		void onHsvChanged(float[] hsv);
	}
}
