/*
 * Computes a width and height that keep a given width-to-height ratio inside the limits of Android
 * measure specs. measure stores the result in two fields, and the getters return them, throwing
 * IllegalStateException until measure has run at least once.
 */
package com.evvevan.iqtests.tools;

import android.view.View;

public class ViewAspectRatioMeasurer {
	private double aspectRatio;
	private Integer measuredWidth = null;
	private Integer measuredHeight = null;
	
	public ViewAspectRatioMeasurer(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}
	
	public void measure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the ratio given to the constructor.
		measure(widthMeasureSpec, heightMeasureSpec, aspectRatio);
	}
	
	public void measure(int widthMeasureSpec, int heightMeasureSpec,
			double aspectRatio) {
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int widthSize;
		// An UNSPECIFIED dimension is treated as unbounded.
		if (widthMode == View.MeasureSpec.UNSPECIFIED) {
			widthSize = Integer.MAX_VALUE;
		} else {
			widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		}
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int heightSize;
		if (heightMode == View.MeasureSpec.UNSPECIFIED) {
			heightSize = Integer.MAX_VALUE;
		} else {
			heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		}
		
		// Both sizes are honoured as given even if they break the ratio.
		if (heightMode == View.MeasureSpec.EXACTLY 
				&& widthMode == View.MeasureSpec.EXACTLY) {
			// Possible conflict.
			measuredWidth = widthSize;
			measuredHeight = heightSize;
		} else if (heightMode == View.MeasureSpec.EXACTLY) {
			// E.g. height exactly 300, ratio 2.0, width at most 500: width is min(500, 600) = 500,
			// height 500 / 2.0 = 250.
			measuredWidth = (int) Math.min(widthSize, heightSize * aspectRatio);
			measuredHeight = (int) (measuredWidth / aspectRatio);
		} else if (widthMode == View.MeasureSpec.EXACTLY) {
			// Mirror of the case above: width is fixed and height is capped by the available
			// height.
			measuredHeight = (int) Math.min(heightSize, widthSize / aspectRatio);
			measuredWidth = (int) (measuredHeight * aspectRatio);
		} else { 
			// Neither dimension is exact: fit the ratio into the available space.
			if (widthSize > heightSize * aspectRatio) {
				measuredHeight = heightSize;
				measuredWidth = (int) (measuredHeight * aspectRatio);
			} else {
				measuredWidth = widthSize;
				measuredHeight = (int) (measuredWidth / aspectRatio);
			}
		}
	}
	
	public int getMeasuredWidth() {
		if (measuredWidth == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		return measuredWidth;
	}
	
	public int getMeasuredHeight() {
		if (measuredHeight == null) {
			throw new IllegalStateException("You need to run measure() before trying to get measured dimensions");
		}
		return measuredHeight;
	}
}
