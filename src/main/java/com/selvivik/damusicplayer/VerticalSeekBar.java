package com.selvivik.damusicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: it is drawn rotated and its bottom is the minimum. Changes are
 * reported to OnVerticalSeekBarChangueListener, with fromUser true only for finger drags.
 */
public class VerticalSeekBar extends SeekBar {

	public static interface OnVerticalSeekBarChangueListener {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
		public void onStartTrackingTouch(SeekBar seekBar);
		public void onStopTrackingTouch(SeekBar seekBar);
	}

	private OnVerticalSeekBarChangueListener mListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnVerticalSeekBarChangueListener(OnVerticalSeekBarChangueListener listener) {
		mListener = listener;
	}

	// Width and height are swapped, so the horizontal bar underneath lays itself out upright.
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (mListener != null) {
			mListener.onProgressChanged(this, getProgress(), false);
		}
	}

	/**
	 * The touch's height above the bottom edge gives the progress, from 0 at the bottom to max at
	 * the top.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL) {
			return true;
		}
		if (action == MotionEvent.ACTION_DOWN && mListener != null) {
			mListener.onStartTrackingTouch(this);
		}
		super.setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		if (mListener != null) {
			mListener.onProgressChanged(this, getProgress(), true);
			if (action == MotionEvent.ACTION_UP) {
				mListener.onStopTrackingTouch(this);
			}
		}
		return true;
	}
}
