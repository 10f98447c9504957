/*
 * Builds its children once per setGridAdapter call from a GridAdatper. Measuring and layout both
 * derive the cell size from the width alone, so cells stay square and the height grows with the
 * number of rows. Touch lookup uses the children's laid-out bounds, so a press finds a cell only
 * after a layout pass.
 */
package com.ec3.remote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ec3.remote.R;
import com.ec3.remote.RemoteActivity;

/**
 * Lays the adapter's views out in a grid of square cells, numColumns wide with itemMargin around
 * each, and reports touches to the handler as MESSAGE_BACKGROUND: arg1 is the touched cell's
 * index on press and 5 on release.
 */
public class MyGridLayout extends ViewGroup {
	/**
	 * The arg1 sent on release; presses send the 0-based index of the touched cell.
	 */
	private static final int RELEASE = 5;

	public interface GridAdatper {
		int getCount();

		View getView(int index);
	}

	private final int mColumns;
	private final int mMargin;
	private Handler mHandler;

	public MyGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyGridLayout);
		mColumns = a.getInt(R.styleable.MyGridLayout_numColumns, 1);
		mMargin = a.getDimensionPixelSize(R.styleable.MyGridLayout_itemMargin, 0);
		a.recycle();
	}

	public void setGridAdapter(GridAdatper adapter) {
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++)
			addView(adapter.getView(i));
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	private int cellSize(int width) {
		// Example: width 500, 3 columns, margin 10 gives (500 - 40) / 3 = 153; the max keeps the
		// size at 0 when the margins alone exceed the width.
		return Math.max(0, (width - mMargin * (mColumns + 1)) / mColumns);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = cellSize(width);
		// Ceiling division: 5 children in 3 columns need 2 rows, and 0 children give 0 rows.
		int rows = (getChildCount() + mColumns - 1) / mColumns;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(spec, spec);
		// With the numbers above, 2 rows take 2 * 153 + 3 * 10 = 336 pixels.
		setMeasuredDimension(width, rows * cell + (rows + 1) * mMargin);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = cellSize(r - l);
		for (int i = 0; i < getChildCount(); i++) {
			// Child i sits in column i % columns and row i / columns; child 4 of 3 columns is
			// column 1, row 1, at left 10 + 163 = 173.
			int left = mMargin + (i % mColumns) * (cell + mMargin);
			int top = mMargin + (i / mColumns) * (cell + mMargin);
			getChildAt(i).layout(left, top, left + cell, top + cell);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a handler the touch is not consumed, so it passes on to the parent.
		if (mHandler == null)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			int index = cellAt((int) event.getX(), (int) event.getY());
			// A press in a margin matches no cell and sends nothing, but the gesture is still
			// consumed so its ACTION_UP arrives and sends RELEASE.
			if (index >= 0)
				mHandler.obtainMessage(RemoteActivity.MESSAGE_BACKGROUND, index, -1).sendToTarget();
			return true;
		case MotionEvent.ACTION_UP:
			mHandler.obtainMessage(RemoteActivity.MESSAGE_BACKGROUND, RELEASE, -1).sendToTarget();
			return true;
		}
		return true;
	}

	private int cellAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Right and bottom edges are exclusive, so each point falls in at most one child.
			if (x >= c.getLeft() && x < c.getRight() && y >= c.getTop() && y < c.getBottom())
				return i;
		}
		return -1;
	}
}
