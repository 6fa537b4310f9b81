/*
 * Extends ListView so a row can be dragged by its grabber view and, when a remove mode is set in
 * the layout, slid sideways to be removed. onInterceptTouchEvent claims a gesture only when it
 * goes down on a visible grabber. It records the row, its position, the start x and a velocity
 * tracker in fields. onTouchEvent then follows that gesture and, on release, puts the row back and
 * either calls the remove listener or works out a target row for the drop listener.
 * isRemoveGesture decides between the two according to the remove mode.
 */
package com.callarix.iBridalGown.mydresses;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.callarix.iBridalGown.R;

/**
 * A ListView whose rows can be dragged by their grabber view and dropped on another row, and,
 * with a remove mode set in the layout, slid off to the side to be removed. Without listeners it
 * is a plain list.
 */
public class TouchListView extends ListView {
	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	// Values of the remove_mode attribute
	private static final int REMOVE_NONE = -1;
	private static final int REMOVE_FLING = 0;
	private static final int REMOVE_SLIDE = 1;
	private static final int REMOVE_SLIDE_RIGHT = 2;
	private static final int REMOVE_SLIDE_LEFT = 3;

	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mGrabberId;
	private int mRemoveMode;

	/**
	 * Non-null only while a grabbed gesture is in progress; set in onInterceptTouchEvent and
	 * cleared on up or cancel.
	 */
	private View mDragView;
	private int mDragPos = INVALID_POSITION;
	private float mDownX;
	private VelocityTracker mVelocityTracker;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		// A missing grabber attribute gives -1, and a missing remove_mode gives REMOVE_NONE, which
		// leaves dragging only.
		mGrabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
		mRemoveMode = a.getInt(R.styleable.TouchListView_remove_mode, REMOVE_NONE);
		a.recycle();
	}

	public void setDropListener(DropListener l) {
		mDropListener = l;
	}

	public void setRemoveListener(RemoveListener l) {
		mRemoveListener = l;
	}

	/**
	 * A touch that starts on a visible grabber takes the row; any other touch is left to the list.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only down events are examined, and only with at least one listener; returning true below
		// routes the rest of that gesture to onTouchEvent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && (mDropListener != null || mRemoveListener != null)) {
			int x = (int) ev.getX(), y = (int) ev.getY();
			int position = pointToPosition(x, y);
			// Footer rows can't be grabbed: with 5 rows and 1 footer, getCount is 6, so position 5
			// is rejected.
			if (position != INVALID_POSITION && position < getCount() - getFooterViewsCount()) {
				// getChildAt counts visible children, so the adapter position is shifted, e.g.
				// position 12 with 10 first visible is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(mGrabberId);
				if (grabber != null && grabber.getVisibility() == VISIBLE) {
					Rect r = new Rect();
					grabber.getDrawingRect(r);
					// The drawing rect is in the grabber's own coordinates; offsetting puts it in
					// the list's so the touch point can be tested.
					offsetDescendantRectToMyCoords(grabber, r);
					if (r.contains(x, y)) {
						mDragView = row;
						mDragPos = position;
						mDownX = ev.getX();
						mVelocityTracker = VelocityTracker.obtain();
						mVelocityTracker.addMovement(ev);
						row.setAlpha(0.5f);
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// No grabbed row, so scrolling and clicks stay with the list.
		if (mDragView == null)
			return super.onTouchEvent(ev);

		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mRemoveMode != REMOVE_NONE)
				mDragView.setTranslationX(ev.getX() - mDownX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Values are copied before the gesture state is cleared, since the listeners still
			// need them.
			int from = mDragPos;
			float dx = ev.getX() - mDownX;
			// Units of 1000 give pixels per second, the unit of the scaled minimum fling velocity.
			mVelocityTracker.computeCurrentVelocity(1000);
			float vx = mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			mDragView.setAlpha(1f);
			mDragView.setTranslationX(0);
			mDragView = null;
			mDragPos = INVALID_POSITION;
			// A cancelled gesture restores the row and calls neither listener.
			if (ev.getAction() == MotionEvent.ACTION_CANCEL)
				break;

			// A qualifying sideways gesture never reaches the drop branch, even when a drop
			// listener is set.
			if (isRemoveGesture(dx, vx)) {
				if (mRemoveListener != null)
					mRemoveListener.remove(from);
			} else if (mDropListener != null) {
				// Below the last row (or on the footer) means after the last row
				int rows = getCount() - getFooterViewsCount();
				// The target is read at the list's horizontal middle, so a row slid aside by the
				// finger still maps by height alone.
				int to = pointToPosition(getWidth() / 2, (int) ev.getY());
				if (ev.getY() < 0)
					to = 0;
				else if (to == INVALID_POSITION || to > rows)
					to = rows;
				// Releasing on the row's own position calls nothing.
				if (to != from)
					mDropListener.drop(from, to);
			}
			break;
		}
		return true;
	}

	private boolean isRemoveGesture(float dx, float vx) {
		float half = getWidth() / 2f;
		switch (mRemoveMode) {
		case REMOVE_FLING:
			// A fling needs both speed and distance: on a 480 px list, more than 120 px past the
			// system minimum velocity.
			return Math.abs(vx) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()
					&& Math.abs(dx) > getWidth() / 4f;
		case REMOVE_SLIDE:
			// Slides need over half the width, e.g. more than 240 px on a 480 px list.
			return Math.abs(dx) > half;
		case REMOVE_SLIDE_RIGHT:
			return dx > half;
		case REMOVE_SLIDE_LEFT:
			// Negating dx makes a leftward move of 300 px count as 300 > 240.
			return -dx > half;
		default:
			return false;
		}
	}
}
