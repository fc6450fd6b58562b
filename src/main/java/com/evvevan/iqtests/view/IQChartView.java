/*
 * Draws an IQ chart: a peaked curve made of two cubic Béziers, vertical grid lines labelled 50 to
 * 150, an x-axis line, low, middle and high level labels, and a marker circle with an IQ label on
 * the curve. startAnimation and setIQ post runnables that map the IQ to an x coordinate and
 * binary-search the curve's arc length for that x. Each then installs a CircleDynamics, and onDraw
 * draws nothing until one exists. While animating, circleAnimator steps the dynamics about every
 * 17 ms and invalidates the view, and drawProgress places the marker by arc length. All geometry
 * is recomputed from the current width, height and padding on each use.
 */
package com.evvevan.iqtests.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.evvevan.iqtests.R;
import com.evvevan.iqtests.tools.ViewAspectRatioMeasurer;

public class IQChartView extends View {

	public static final String TAG = IQChartView.class.getSimpleName();

	/**
	 * Width-to-height ratio given to the aspect-ratio measurer that onMeasure uses.
	 */
	private static final float RATIO = 4f / 3f;

	private static final int TOP_OFFSET_CHART_PERCENT = 4;

	private static final int OS_X_LEFT_OFFSET_PERCENT = 8;
	private static final int OS_X_RIGHT_OFFSET_PERCENT = 8;

	/**
	 * IQ at the left edge of the IQ area. The area spans 100 IQ points, so 50 maps to its left
	 * edge and 150 to its right.
	 */
	private static final int IQ_OFFSET = 50;

	private static final int IQ_AREA_LEFT_OFFSET_PERCENT = 10;
	private static final int IQ_AREA_RIGHT_OFFSET_PERCENT = 10;

	private static final int LEVEL_LEFT_OFFSET_PIXEL = 5;
	private static final int LEVEL_RIGHT_OFFSET_PIXEL = 5;

	private static final int TEXT_IQ_RANGE_TOP_OFFSET_PIXEL = 3;
	private static final int TOP_OFFSET_GRID_PIXEL = 10;

	private static final int TEXT_LEVEL_BOTTOM_OFFSET_PIXEL = 6;
	private static final int BOTTOM_OFFSET_GRID_PIXEL = 10;

	private static final int IQ_TEXT_BOTTOM_OFFSET_PIXEL = 20;

	/**
	 * These fields are static but filled in init, so each new instance overwrites them for all
	 * instances.
	 */
	private static int TEXT_IQ_SIZE_PIXEL;
	private static int TEXT_IQ_RANGE_SIZE_PIXEL;
	private static int TEXT_LEVEL_SIZE_PIXEL;

	private CircleDynamics mCircleDynamics;

	private int mIQ;

	/**
	 * Set in drawProgress once the marker reaches the target distance, after which the label shows
	 * mIQ rather than the IQ read back from x. startAnimation clears it.
	 */
	private boolean mIsReachedTargetIQ = false;

	/**
	 * Arc length along the curve where the target IQ sits. The startAnimation runnable sets it,
	 * and drawProgress compares the animated position against it.
	 */
	private float IQPathDistance;

	private Paint chartPaint;
	private Paint circleOutlinePaint;
	private Paint circleCenterPaint;
	private Paint xOsLine;
	private Paint verticalLines;
	private Paint textPaint;

	private ViewAspectRatioMeasurer aspectRatioMeasurer = new ViewAspectRatioMeasurer(RATIO);

	public IQChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {

		TEXT_IQ_SIZE_PIXEL = getResources().getDimensionPixelSize(R.dimen.chart_iq_iq_text_size);
		TEXT_IQ_RANGE_SIZE_PIXEL = getResources().getDimensionPixelSize(R.dimen.chart_iq_range_text_size);
		TEXT_LEVEL_SIZE_PIXEL = getResources().getDimensionPixelSize(R.dimen.chart_iq_level_text_size);

		chartPaint = new Paint();
		chartPaint.setStyle(Paint.Style.STROKE);
		chartPaint.setColor(0xFF33B5E5);
		chartPaint.setAntiAlias(true);
		chartPaint.setStrokeWidth(5.0f);
		chartPaint.setShadowLayer(4, 2, 2, 0x81000000);

		circleCenterPaint = new Paint();
		circleCenterPaint.setStyle(Paint.Style.FILL);
		circleCenterPaint.setColor(0xFF33B5E5);
		circleCenterPaint.setAntiAlias(true);

		circleOutlinePaint = new Paint();
		circleOutlinePaint.setStyle(Paint.Style.FILL);
		circleOutlinePaint.setColor(0xFF888888);
		circleOutlinePaint.setAntiAlias(true);
		circleOutlinePaint.setShadowLayer(4, 2, 2, 0x81000000);

		xOsLine = new Paint();
		xOsLine.setStyle(Paint.Style.STROKE);
		xOsLine.setStrokeWidth(5.0f);
		xOsLine.setColor(0xFF000000);
		xOsLine.setShadowLayer(4, 2, 2, 0x81000000);

		verticalLines = new Paint();
		verticalLines.setStyle(Paint.Style.STROKE);
		verticalLines.setColor(0xFFFFFFFF);
		verticalLines.setStrokeWidth(1.0f);

		textPaint = new Paint();
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setStrokeWidth(1.0f);
		textPaint.setAntiAlias(true);
		textPaint.setShadowLayer(4, 2, 2, 0x81000000);
	}

	/**
	 * Runs from the message queue so the curve is built from the view's size at that time. It
	 * computes the target arc length and starts a fresh animation from distance 0.
	 */
	private Runnable startAnimation = new Runnable() {

		@Override
		public void run() {
			Path iqPath = createSmoothPath();

			float areaWidth = getWidth() - getLeftOffsetIQArea() - getRightOffsetIQArea();
			// Maps the IQ linearly into the IQ area. For example, with an area 400 wide and a left
			// offset of 50, IQ 100 gives 400*50/100 + 50 = 250.
			float xPos = areaWidth * (mIQ - IQ_OFFSET) / 100f + getLeftOffsetIQArea();

			IQPathDistance = findPathsIQDistanceByX(iqPath, xPos);

			// Reads the animation clock, the same one circleAnimator uses, so the elapsed time
			// inside CircleDynamics comes from a single source.
			long currentTime = AnimationUtils.currentAnimationTimeMillis();

			PathMeasure pathMeasure = new PathMeasure(iqPath, false);
			Log.d(TAG, "startAnimation getLength() = " + pathMeasure.getLength() + " now = " + currentTime);

			mCircleDynamics = new CircleDynamics();
			mCircleDynamics.setStartTime(currentTime);
			mCircleDynamics.setStartPosition(0.0f);
			mCircleDynamics.setTargetPosition(IQPathDistance);

			// Drops any pending frame from an earlier animation so the old loop doesn't keep
			// stepping next to the new one.
			removeCallbacks(circleAnimator);
			post(circleAnimator);
		}
	};

	/**
	 * Places the marker without motion. The dynamics holds only the target distance and has
	 * animate set to false, so drawProgress ignores the clock.
	 */
	private Runnable setIQRunnable = new Runnable() {

		@Override
		public void run() {
			Path iqPath = createSmoothPath();

			float areaWidth = getWidth() - getLeftOffsetIQArea() - getRightOffsetIQArea();
			float xPos = areaWidth * (mIQ - IQ_OFFSET) / 100f + getLeftOffsetIQArea();

			float pathDistance = findPathsIQDistanceByX(iqPath, xPos);

			mCircleDynamics = new CircleDynamics();
			mCircleDynamics.setTargetPosition(pathDistance);
			mCircleDynamics.setAnimate(false);
			invalidate();
		}
	};

	/**
	 * Per-frame step: it advances the dynamics to the animation clock and reposts itself about 17
	 * ms later while isEnd is false. It invalidates on every run, so the final frame is drawn too.
	 */
	private Runnable circleAnimator = new Runnable() {

		@Override
		public void run() {
			boolean more = false;
			long currentTime = AnimationUtils.currentAnimationTimeMillis();
			mCircleDynamics.update(currentTime);
			more = !mCircleDynamics.isEnd();
			if (more) {
				postDelayed(this, 17);
			}
			invalidate();
		}
	};

	/**
	 * Stores the IQ and defers the work to the posted runnable. Removing it first means repeated
	 * calls leave only one pending run.
	 */
	public void startAnimation(int IQ) {
		mIQ = IQ;
		mIsReachedTargetIQ = false;
		removeCallbacks(startAnimation);
		post(startAnimation);
	}

	public void setIQ(int IQ) {
		mIQ = IQ;
		removeCallbacks(setIQRunnable);
		post(setIQRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// drawProgress needs the dynamics, so nothing is drawn before startAnimation's or setIQ's
		// runnable has run.
		if (mCircleDynamics != null) {
			drawBackground(canvas);
			// drawProgress measures this same path, which keeps the marker on the curve as drawn.
			Path iqPath = drawLineChart(canvas);
			drawOSXLine(canvas);
			drawProgress(canvas, iqPath);
		}
	}

	private void drawBackground(Canvas canvas) {

		final int distance = getLineDistanceX();

		int baseIQText = IQ_OFFSET;

		textPaint.setColor(0xFF33B5E5);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TEXT_IQ_RANGE_SIZE_PIXEL);

		// draw vertical grid lines with the IQ range labels
		for (int i = 0; i < 6; i++) {
			canvas.drawLine(distance * i + getLeftOffsetIQArea(), getGridBottomOffset(), distance * i + getLeftOffsetIQArea(), getGridTopOffset(), verticalLines);
			canvas.drawText(baseIQText + "", getLeftOffsetIQArea() + distance * i, getIQRangeTopOffset(), textPaint);
			// Labels step by 20 over six lines, giving 50, 70, ... 150, which matches 100 IQ
			// points over five intervals.
			baseIQText += 20;
		}

		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(TEXT_LEVEL_SIZE_PIXEL);
		textPaint.setTextAlign(Paint.Align.LEFT);
		// The low label is left-aligned at the area's left, the middle one centred, and the high
		// one right-aligned at the area's right, all on one baseline.
		canvas.drawText(getContext().getString(R.string.iq_chart_text_level_low), getLeftOffsetLevelText(), getLevelBottomOffset(), textPaint);
		textPaint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(getContext().getString(R.string.iq_chart_text_level_middle), getCenterWidth(), getLevelBottomOffset(), textPaint);
		textPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(getContext().getString(R.string.iq_chart_text_level_high), getRightOffsetLevelText(), getLevelBottomOffset(), textPaint);
	}

	private Path drawLineChart(Canvas canvas) {
		Path smoothPath = createSmoothPath();
		canvas.drawPath(smoothPath, chartPaint);
		return smoothPath;
	}

	private void drawOSXLine(Canvas canvas) {
		canvas.drawLine(getLeftOffsetOSX(), getGridBottomOffset(), getRightOffsetOSX(), getGridBottomOffset(), xOsLine);
	}

	private int getLineDistanceX() {
		// Rounded up to whole pixels. For example, a 403-wide area gives 81, so the sixth line
		// lands 405 px past the left offset.
		final int distance = (int) Math.ceil((getWidth() - getLeftOffsetIQArea() - getRightOffsetIQArea()) / 5.0f);
		return distance;
	}

	private void drawProgress(Canvas canvas, Path curvedPath) {

		PathMeasure pathMeasure = new PathMeasure(curvedPath, false);

		float[] iqPathXY = new float[2];

		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(TEXT_IQ_SIZE_PIXEL);

		// In static mode the marker goes at the stored target distance and is labelled with mIQ.
		if (!mCircleDynamics.isAnimate()) {
			pathMeasure.getPosTan(mCircleDynamics.getTargetPosition(), iqPathXY, null);
			canvas.drawCircle(iqPathXY[0], iqPathXY[1], 15, circleOutlinePaint);
			canvas.drawCircle(iqPathXY[0], iqPathXY[1], 8, circleCenterPaint);
			canvas.drawText(mIQ + "", iqPathXY[0], iqPathXY[1] - IQ_TEXT_BOTTOM_OFFSET_PIXEL, textPaint);
		} else {
			float position = mCircleDynamics.getPosition();
			pathMeasure.getPosTan(position, iqPathXY, null);
			canvas.drawCircle(iqPathXY[0], iqPathXY[1], 15, circleOutlinePaint);
			canvas.drawCircle(iqPathXY[0], iqPathXY[1], 8, circleCenterPaint);

			// While the marker moves, the label shows the IQ read back from the marker's x.
			int currentIQ = getIQFromX(iqPathXY[0]);
			float threshold = 0.3f;
			Log.d(TAG, "position = " + position);
			// The target counts as reached within 0.3 of arc length or once passed. The latch
			// keeps the final label at mIQ even when getIQFromX truncates the nearby x to one
			// less.
			if (Math.abs(IQPathDistance - position) < threshold || position >= IQPathDistance) {
				Log.d(TAG, "currentIQ == mIQ");
				mIsReachedTargetIQ = true;
			}
			canvas.drawText((mIsReachedTargetIQ ? mIQ : currentIQ) + "", iqPathXY[0], iqPathXY[1] - IQ_TEXT_BOTTOM_OFFSET_PIXEL, textPaint);
		}
	}

	/**
	 * Inverse of the IQ-to-x mapping, truncated toward zero. For example, x = 249.9 in a 400-wide
	 * area with left offset 50 gives 199.9*100/400 = 49.975, so 49 and IQ 99.
	 */
	private int getIQFromX(float x) {
		float areaWidth = getWidth() - getLeftOffsetIQArea() - getRightOffsetIQArea();
		int position = (int) ((x - getLeftOffsetIQArea()) * 100f / areaWidth);
		return position + IQ_OFFSET;
	}

	// binary search for the distance along the path whose point has the given x
	private float findPathsIQDistanceByX(Path path, float x) {

		// This assumes the point's x grows with distance along the path. A midpoint right of x
		// discards the upper half, otherwise the lower half goes, each bound moving one accuracy
		// step past the midpoint.
		float absoluteAccuracy = 0.01f;

		int forDebugCounter = 0;

		PathMeasure pathMeasure = new PathMeasure(path, false);

		float lowerBound = 0;
		// The upper bound is the full arc length of both Bézier segments.
		float upperBound = pathMeasure.getLength();
		float midPoint = (lowerBound + upperBound) / 2;

		float[] iqPathXY = new float[2];

		pathMeasure.getPosTan(midPoint, iqPathXY, null);

		// The condition tests the x of the midpoint just probed, while the value finally returned
		// is the midpoint recomputed after that probe. The loop also ends once the bounds cross.
		while (Math.abs(x - iqPathXY[0]) > absoluteAccuracy && lowerBound <= upperBound) {
			forDebugCounter++;

			pathMeasure.getPosTan(midPoint, iqPathXY, null);
			if (iqPathXY[0] > x) {
				upperBound = midPoint - absoluteAccuracy;
			} else {
				lowerBound = midPoint + absoluteAccuracy;
			}
			midPoint = (lowerBound + upperBound) / 2;
		}

		if (lowerBound > upperBound) {
			Log.d(TAG, "Most approximate");
			Log.d(TAG, "lowerBound = " + lowerBound);
			Log.d(TAG, "upperBound = " + upperBound);
		}

		Log.d(TAG, "targetX = " + x);
		Log.d(TAG, "has found iqPathXY[0] = " + iqPathXY[0]);

		Log.d(TAG, "comparisonCount = " + forDebugCounter);

		return midPoint;
	}

	/**
	 * The curve starts at the IQ area's left on the grid bottom and rises in one cubic to a peak
	 * at the area's centre (+2 px) at chart height. A mirrored cubic then falls to the area's
	 * right edge (+2 px) on the grid bottom. x0 is half the area, and control points a fifth and a
	 * third of x0 to either side of the peak shape each slope.
	 */
	private Path createSmoothPath() {
		Path curvedPath = new Path();

		curvedPath.moveTo(getLeftOffsetIQArea(), getGridBottomOffset());

		float areaWidth = getWidth() - getLeftOffsetIQArea() - getRightOffsetIQArea();

		float x0 = areaWidth / 2 + 2;

		float x1 = getLeftOffsetIQArea() + (x0 - x0 / 5);
		float y1 = getGridBottomOffset();

		float x2 = getLeftOffsetIQArea() + (x0 - x0 / 3f);
		float y2 = getChartTopOffset() + getPaddingTop();

		float x3 = getLeftOffsetIQArea() + x0;
		float y3 = y2;

		curvedPath.cubicTo(x1, y1, x2, y2, x3, y3);

		float x4 = getLeftOffsetIQArea() + (x0 / 3f + x0);
		float y4 = getChartTopOffset() + getPaddingTop();

		float x5 = getLeftOffsetIQArea() + (x0 / 5f + x0);
		float y5 = getGridBottomOffset();

		float x6 = getWidth() - getRightOffsetIQArea() + 2;
		float y6 = y5;

		curvedPath.cubicTo(x4, y4, x5, y5, x6, y6);

		return curvedPath;
	}

	private float getCenterWidth() {
		float areaWidth = getWidth() - getLeftOffsetIQArea() - getRightOffsetIQArea();
		return areaWidth / 2f + getLeftOffsetIQArea();
	}

	private float getLeftOffsetLevelText() {
		return getLeftOffsetIQArea() + LEVEL_LEFT_OFFSET_PIXEL;
	}

	private float getRightOffsetLevelText() {
		return getWidth() - getRightOffsetIQArea() - LEVEL_RIGHT_OFFSET_PIXEL;
	}

	/**
	 * Offsets are a percentage of the padded width plus that side's padding. For example, width
	 * 500 with no padding gives 50 on each side, leaving a 400-wide IQ area.
	 */
	private float getLeftOffsetIQArea() {
		float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float offset = areaWidth * IQ_AREA_LEFT_OFFSET_PERCENT / 100f;
		return offset + getPaddingLeft();
	}

	private float getRightOffsetIQArea() {
		float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float offset = areaWidth * IQ_AREA_RIGHT_OFFSET_PERCENT / 100f;
		return offset + getPaddingRight();
	}

	/**
	 * The x-axis line uses an 8% inset, so it reaches a little beyond the 10% IQ area on both
	 * sides.
	 */
	private float getLeftOffsetOSX() {
		float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float offset = areaWidth * OS_X_LEFT_OFFSET_PERCENT / 100f;
		return offset + getPaddingLeft();
	}

	/**
	 * Unlike getRightOffsetIQArea, which returns a distance from the right edge, this returns the
	 * x coordinate of the line's right end.
	 */
	private float getRightOffsetOSX() {
		float areaWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float offset = areaWidth * OS_X_RIGHT_OFFSET_PERCENT / 100f;
		return getWidth() - getPaddingRight() - offset;
	}

	private float getIQRangeTopOffset() {
		return getPaddingTop() + TEXT_IQ_RANGE_TOP_OFFSET_PIXEL + TEXT_IQ_RANGE_SIZE_PIXEL;
	}

	private float getGridTopOffset() {
		float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Converts the pixel gap to a percentage of the padded height and back, so the result is
		// that pixel sum plus top padding. For example, sizes 12 + 10 + 3 give 25 + paddingTop.
		float offset = (TEXT_IQ_RANGE_SIZE_PIXEL + TOP_OFFSET_GRID_PIXEL + TEXT_IQ_RANGE_TOP_OFFSET_PIXEL) * 100 / areaHeight;
		areaHeight = areaHeight * offset / 100f;
		return areaHeight + getPaddingTop();
	}

	private float getChartTopOffset() {
		float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float offset = (TEXT_IQ_RANGE_SIZE_PIXEL + TOP_OFFSET_GRID_PIXEL + TEXT_IQ_RANGE_TOP_OFFSET_PIXEL) * 100 / areaHeight;
		// Adds a further 4% of the padded height. For example, a height of 375 gives 25 + 15 = 40
		// plus padding.
		areaHeight = (offset + TOP_OFFSET_CHART_PERCENT) * areaHeight / 100f;
		return areaHeight + getPaddingTop();
	}

	private float getGridBottomOffset() {
		float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The same round trip places the grid bottom the level text size plus 10 plus 6 px above
		// the padded bottom.
		float offset = (TEXT_LEVEL_SIZE_PIXEL + BOTTOM_OFFSET_GRID_PIXEL + TEXT_LEVEL_BOTTOM_OFFSET_PIXEL) * 100 / areaHeight;
		offset = areaHeight * offset / 100f;
		return areaHeight - offset + getPaddingTop();
	}

	private float getLevelBottomOffset() {
		float areaHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Baseline for the level labels, 6 px above the padded bottom, below the grid bottom.
		return areaHeight - TEXT_LEVEL_BOTTOM_OFFSET_PIXEL + getPaddingTop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The default measurement is replaced by the size the aspect-ratio measurer computes from
		// the same specs.
		aspectRatioMeasurer.measure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(aspectRatioMeasurer.getMeasuredWidth(), aspectRatioMeasurer.getMeasuredHeight());
	}
}
