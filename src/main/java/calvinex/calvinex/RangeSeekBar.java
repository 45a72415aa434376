/*
 * A drag on either thumb moves the shared normalized pair and reports it. On ACTION_DOWN,
 * onTouchEvent picks a thumb into pressedThumb. Then trackTouchEvent turns each touch x into a
 * 0..1 value through screenToNormalized, clamps it against the other thumb, redraws, and calls the
 * listener only when a value really changed. onDraw maps the same pair back to x positions with
 * normalizedToScreen. The listener gets values converted by normalizedToValue into the type of
 * absoluteMinValue. ACTION_UP or ACTION_CANCEL clears pressedThumb, and after that moves are
 * ignored.
 */
package calvinex.calvinex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

/**
 * A bar with two thumbs selecting a range inside [absoluteMinValue, absoluteMaxValue]. The
 * selection starts as the whole range. Values are kept normalized (0..1) and handed to the listener
 * in the bar's own number type. Thumbs and lines are drawn with Paint only.
 */
public class RangeSeekBar<T extends Number> extends View {
	/**
	 * Values of pressedThumb; with THUMB_NONE, trackTouchEvent changes nothing.
	 */
	private static final int THUMB_NONE = 0;
	private static final int THUMB_MIN = 1;
	private static final int THUMB_MAX = 2;
	
	private static final int COLOR_LINE = Color.GRAY;
	private static final int COLOR_RANGE = 0xFF33B5E5;
	private static final int COLOR_THUMB = 0xFF33B5E5;
	/**
	 * The dragged thumb is drawn in this colour, the other in COLOR_THUMB.
	 */
	private static final int COLOR_THUMB_PRESSED = 0xFF0099CC;
	
	/**
	 * One Paint serves every shape, so onDraw sets its colour before each shape it draws.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final T absoluteMinValue;
	private final T absoluteMaxValue;
	/**
	 * Double copies of the bounds, so normalizedToValue interpolates in double for every supported
	 * type.
	 */
	private final double absoluteMinValuePrim;
	private final double absoluteMaxValuePrim;
	private final float thumbRadius;	// 滑块半径(px)
	private final float lineHeight;		// 进度条高度(px)
	/**
	 * Pixels per dp, used for the thumb radius, the line height and the default width.
	 */
	private final float density;
	
	/**
	 * Kept as 0 <= normalizedMinValue <= normalizedMaxValue <= 1 by the clamps in trackTouchEvent
	 * and screenToNormalized.
	 */
	private double normalizedMinValue = 0d;
	private double normalizedMaxValue = 1d;
	private int pressedThumb = THUMB_NONE;
	/**
	 * May stay null; changes then only redraw.
	 */
	private OnRangeSeekBarChangeListener<T> listener;
	
	/**
	 * Only Integer, Long, Short, Byte, Float and Double are supported.
	 */
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) throws IllegalArgumentException {
		super(context);
		// Only the class of absoluteMinValue is checked, and normalizedToValue branches on the
		// same value.
		if (!(absoluteMinValue instanceof Integer || absoluteMinValue instanceof Long
				|| absoluteMinValue instanceof Short || absoluteMinValue instanceof Byte
				|| absoluteMinValue instanceof Float || absoluteMinValue instanceof Double)) {
			throw new IllegalArgumentException("Number class '" + absoluteMinValue.getClass().getName() + "' is not supported");
		}
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		absoluteMinValuePrim = absoluteMinValue.doubleValue();
		absoluteMaxValuePrim = absoluteMaxValue.doubleValue();
		
		density = context.getResources().getDisplayMetrics().density;
		// At density 2 this gives a 24 px radius and an 8 px line.
		thumbRadius = 12 * density;
		lineHeight = 4 * density;
		setFocusable(true);
	}
	
	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}
	
	// 归一化值转为T类型的值
	@SuppressWarnings("unchecked")
	private T normalizedToValue(double normalized) {
		// Linear interpolation: with bounds 0 and 10000, normalized 0.25 gives 2500.0.
		double v = absoluteMinValuePrim + normalized * (absoluteMaxValuePrim - absoluteMinValuePrim);
		Number n;
		if (absoluteMinValue instanceof Integer) {
			// Whole-number types are rounded before the cast; 2.5 becomes 3, and Short and Byte
			// are narrowed by their casts.
			n = Integer.valueOf((int) Math.round(v));
		} else if (absoluteMinValue instanceof Long) {
			n = Long.valueOf(Math.round(v));
		} else if (absoluteMinValue instanceof Short) {
			n = Short.valueOf((short) Math.round(v));
		} else if (absoluteMinValue instanceof Byte) {
			n = Byte.valueOf((byte) Math.round(v));
		} else if (absoluteMinValue instanceof Float) {
			n = Float.valueOf((float) v);
		} else {
			n = Double.valueOf(v);
		}
		// n has the boxed class of absoluteMinValue.
		return (T) n;
	}
	
	// 归一化值转为屏幕x坐标; the thumbs' centres stay thumbRadius inside both ends
	private float normalizedToScreen(double normalized) {
		// With width 448 and radius 24, the usable span is 400, so 0.5 maps to 24 + 200 = 224.
		return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
	}
	
	private double screenToNormalized(float x) {
		float width = getWidth() - 2 * thumbRadius;
		// Before layout the width can be 0 or less; returning 0 avoids dividing by it.
		if (width <= 0) {
			return 0d;
		}
		// The inverse of normalizedToScreen, clamped: x=124 gives (124-24)/400 = 0.25, and x=0
		// gives a negative value that becomes 0.
		double result = (x - thumbRadius) / width;
		return Math.min(1d, Math.max(0d, result));
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 200 dp is used only when the parent sets no width; otherwise the given size is taken
		// whole, even under AT_MOST.
		int width = (int) (200 * density);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		}
		// The natural height is one thumb diameter plus vertical padding. EXACTLY replaces it and
		// AT_MOST caps it.
		int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cy = getHeight() / 2f;
		float minX = normalizedToScreen(normalizedMinValue);
		float maxX = normalizedToScreen(normalizedMaxValue);
		
		paint.setStyle(Paint.Style.FILL);
		// 背景线
		paint.setColor(COLOR_LINE);
		// The grey line runs from the first possible thumb centre to the last, so the thumbs never
		// leave it.
		canvas.drawRect(thumbRadius, cy - lineHeight / 2, getWidth() - thumbRadius, cy + lineHeight / 2, paint);
		// 选中范围
		paint.setColor(COLOR_RANGE);
		// Drawn after the grey line and before the thumbs, so the coloured range lies over the
		// line and under the circles.
		canvas.drawRect(minX, cy - lineHeight / 2, maxX, cy + lineHeight / 2, paint);
		// 两个滑块
		paint.setColor(pressedThumb == THUMB_MIN ? COLOR_THUMB_PRESSED : COLOR_THUMB);
		canvas.drawCircle(minX, cy, thumbRadius, paint);
		paint.setColor(pressedThumb == THUMB_MAX ? COLOR_THUMB_PRESSED : COLOR_THUMB);
		canvas.drawCircle(maxX, cy, thumbRadius, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, leaving the event to others.
		if (!isEnabled()) {
			return false;
		}
		// The mask strips the pointer index, so multi-touch down and up actions fall to default.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// The nearer thumb is taken. When both sit on one spot, the side of the press
				// decides, and a press right on them takes the one that still has room to move.
				float x = event.getX();
				float minX = normalizedToScreen(normalizedMinValue);
				float maxX = normalizedToScreen(normalizedMaxValue);
				float distMin = Math.abs(x - minX);
				float distMax = Math.abs(x - maxX);
				if (distMin < distMax) {
					pressedThumb = THUMB_MIN;
				} else if (distMax < distMin) {
					pressedThumb = THUMB_MAX;
				} else if (x < minX || (x == minX && normalizedMinValue > 0.5d)) {
					pressedThumb = THUMB_MIN;
				} else {
					pressedThumb = THUMB_MAX;
				}
				setPressed(true);
				ViewParent parent = getParent();
				if (parent != null) {
					// Stops a scrolling parent from taking the drag once it has started.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				// Tracking the down event too makes the thumb jump to the press point at once.
				trackTouchEvent(event);
			} break;
			
			case MotionEvent.ACTION_MOVE: {
				trackTouchEvent(event);
			} break;
			
			case MotionEvent.ACTION_UP: {
				// The last position is applied before pressedThumb is cleared, since
				// trackTouchEvent does nothing once it is THUMB_NONE.
				trackTouchEvent(event);
				pressedThumb = THUMB_NONE;
				setPressed(false);
				invalidate();
			} break;
			
			case MotionEvent.ACTION_CANCEL: {
				// A cancel keeps the values from the last move and applies no final position.
				pressedThumb = THUMB_NONE;
				setPressed(false);
				invalidate();
			} break;
			
			default:
				break;
		}
		// Consuming every event of an enabled bar keeps the later MOVE and UP events coming here.
		return true;
	}
	
	// 移动按下的滑块; the min thumb stops at the max thumb and the other way round
	private void trackTouchEvent(MotionEvent event) {
		double value = screenToNormalized(event.getX());
		double oldMin = normalizedMinValue;
		double oldMax = normalizedMaxValue;
		if (pressedThumb == THUMB_MIN) {
			// Example: with the max thumb at 0.4, dragging the min thumb to 0.6 leaves it at 0.4.
			normalizedMinValue = Math.min(value, normalizedMaxValue);
		} else if (pressedThumb == THUMB_MAX) {
			normalizedMaxValue = Math.max(value, normalizedMinValue);
		} else {
			return;
		}
		invalidate();
		// Exact comparison with the old values skips repeated events at a clamp or at an unchanged
		// x.
		if (listener != null && (oldMin != normalizedMinValue || oldMax != normalizedMaxValue)) {
			// Both ends are sent on each change, even when only one of them moved.
			listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
		}
	}
	
	/**
	 * Called on every change of either thumb, with the selected values in the bar's number type.
	 */
	public interface OnRangeSeekBarChangeListener<T> {
		void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}
}
