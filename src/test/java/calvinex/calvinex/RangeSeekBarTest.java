package calvinex.calvinex;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {
	/** Presses at x, moves through the other points and lifts at the last one. */
	static void drag(View bar, float... xs) {
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f;
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i, action, xs[i], y, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	/** The x of a value on a laid-out bar: thumb centres stay a thumb radius (12 dp) inside the ends. */
	static float x(View bar, double value, double max) {
		float r = 12 * bar.getResources().getDisplayMetrics().density;
		return (float) (r + value / max * (bar.getWidth() - 2 * r));
	}

	@Test
	public void thumbsStayInRangeAndApartAndReportValuesOfTheBarsType() {
		RangeSeekBar<Integer> bar = new RangeSeekBar<Integer>(0, 3000, RuntimeEnvironment.getApplication());
		List<Number> seen = new ArrayList<Number>();
		bar.setOnRangeSeekBarChangeListener((b, min, max) -> {
			seen.add(min);
			seen.add(max);
		});
		bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());

		drag(bar, x(bar, 0, 3000), x(bar, 1000, 3000));
		assertEquals(List.of(1000, 3000), seen.subList(seen.size() - 2, seen.size()));
		// The max thumb stops at the min thumb, and past the bar's end it stops at the end.
		drag(bar, x(bar, 3000, 3000), -50, 500, bar.getWidth() + 50);
		assertEquals(List.of(1000, 1000, 1000, 3000), seen.subList(seen.size() - 4, seen.size()));
		// Both thumbs at the start: a press on them takes the max thumb, the one that can move.
		drag(bar, x(bar, 1000, 3000), -50);
		drag(bar, x(bar, 3000, 3000), -50);
		drag(bar, x(bar, 0, 3000), x(bar, 0, 3000), x(bar, 1500, 3000));
		assertEquals(List.of(0, 1500), seen.subList(seen.size() - 2, seen.size()));

		RangeSeekBar<Double> seconds = new RangeSeekBar<Double>(0.0, 2.0, RuntimeEnvironment.getApplication());
		seconds.setOnRangeSeekBarChangeListener((b, min, max) -> {
			seen.add(min);
			seen.add(max);
		});
		seconds.layout(0, 0, 400, 50);
		drag(seconds, x(seconds, 2, 2), x(seconds, 0.5, 2));
		assertEquals(List.of(0.0, 0.5), seen.subList(seen.size() - 2, seen.size()));
	}
}
