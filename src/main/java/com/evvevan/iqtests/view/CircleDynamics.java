/*
 * Moves a single position value from a start to a target over a fixed 4000 ms on a decelerating
 * curve. Callers set the start, the target and the start time, then call update with each new
 * clock reading and read getPosition. isEnd tells them when to stop calling update.
 */
package com.evvevan.iqtests.view;

import android.util.Log;

public class CircleDynamics {

	public static final String TAG = CircleDynamics.class.getSimpleName();

	private static final float DURATION = 4000.0f;

	private float position;
	private float startPosition;
	private float targetPosition;

	private long startTime;
	private long currentTime;

	private boolean animate = true;

	public void setStartPosition(float startPosition) {
		this.startPosition = startPosition;
	}

	public void setTargetPosition(float targetPosition) {
		this.targetPosition = targetPosition;
	}

	public float getTargetPosition() {
		return targetPosition;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setAnimate(boolean animate) {
		this.animate = animate;
	}

	public boolean isAnimate() {
		return animate;
	}

	public void update(long currentTime) {
		this.currentTime = currentTime;
		// This is the fraction of the duration that has elapsed. For example, 1000 ms after the
		// start gives 0.25, which the curve turns into 0.4375 of the distance.
		float normalizedTime = (this.currentTime - this.startTime) / DURATION;
		Log.d(TAG, "currentTime - startTime = " + (currentTime - startTime));
		Log.d(TAG, "normalizedTime = " + normalizedTime);
		Log.d(TAG, "targetPosition = " + targetPosition);
		Log.d(TAG, "startPosition = " + startPosition);
		if (normalizedTime <= 1.0f) {
			float interpolatedTime = decelerateInterpolation(normalizedTime);
			position = startPosition + (targetPosition - startPosition) * interpolatedTime;
		} else {
			// Past the full duration the position is set exactly to the target instead of being
			// evaluated on the curve, where t greater than 1 would bend back.
			position = targetPosition;
		}
	}

	public float getPosition() {
		return position;
	}

	private float decelerateInterpolation(float input) {
	    // Quadratic ease-out: 0 maps to 0 and 1 maps to 1, with the speed starting at twice the
	    // linear rate and falling to zero.
	    return 1.0f - (1.0f - input) * (1.0f - input);
	}

	// the animation is finished when the duration has elapsed or the target position is reached
	public boolean isEnd() {
		if ((currentTime - startTime) >= DURATION || position == targetPosition) {
			return true;
		}
		else {
			return false;
		}
	}
}
