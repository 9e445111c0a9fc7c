/*
 * Rows come from setLrcRows. updateTo follows playback unless pause was called, while
 * seekLrcToTime moves regardless. onDraw shifts every row by dragOffset during a drag, and
 * onTouchEvent turns the final offset into a row and reports that row's time to the seek listener.
 */
package com.calnerel.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the lyric rows with the row at the playback time centred and highlighted. A tap reports
 * a click; dragging the rows and letting go seeks to the row then centred.
 */
public class RELyricView extends View {
	public interface OnLrcClickListener {
		void onLrcClicked();
	}

	public interface OnSeekToListener {
		void onSeekTo(int position);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private List<LrcRow> rows = new ArrayList<>();
	private int currentRow;
	private boolean paused;
	private float downY;
	private float dragOffset;
	private OnLrcClickListener clickListener;
	private OnSeekToListener seekListener;

	public RELyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	public void setOnLrcClickListener(OnLrcClickListener listener) {
		clickListener = listener;
	}

	public void setOnSeekToListener(OnSeekToListener listener) {
		seekListener = listener;
	}

	public void setLrcRows(List<LrcRow> rows) {
		// Null is replaced by an empty list so drawing and touch handling can iterate without
		// checks. The current row restarts at the top.
		this.rows = rows == null ? new ArrayList<>() : rows;
		currentRow = 0;
		invalidate();
	}

	/**
	 * Centres the row at the given time, whether playing or not.
	 */
	public void seekLrcToTime(int time, boolean fromSeekBar, boolean fromTouch) {
		int row = 0;
		// Picks the last row whose time is at or before the given time, which relies on ascending
		// rows. Rows at 0, 5000 and 9000 ms with time 7000 give row 1; a time before the first row
		// gives row 0.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).getTime() <= time) {
				row = i;
			}
		}
		currentRow = row;
		invalidate();
	}

	/**
	 * Follows playback; ignored while paused.
	 */
	public void updateTo(int time) {
		if (!paused) {
			seekLrcToTime(time, false, false);
		}
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
	}

	public void reset() {
		rows = new ArrayList<>();
		currentRow = 0;
		dragOffset = 0;
		invalidate();
	}

	private float rowHeight() {
		return paint.getTextSize() * 1.6f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		for (int i = 0; i < rows.size(); i++) {
			paint.setColor(i == currentRow ? Color.YELLOW : Color.WHITE);
			// Row i sits (i - currentRow) row heights from the vertical centre, shifted by the
			// live drag offset. The y value is the text baseline.
			canvas.drawText(rows.get(i).getContent(), getWidth() / 2f, centerY + (i - currentRow) * rowHeight() + dragOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				dragOffset = event.getY() - downY;
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				// A release within half a row height of the press counts as a tap rather than a
				// drag.
				if (Math.abs(dragOffset) < rowHeight() / 2) {
					if (clickListener != null) {
						clickListener.onLrcClicked();
					}
				} else if (!rows.isEmpty()) {
					// Dragging up gives a negative offset and moves to later rows. With 28 px text
					// the row height is 44.8 px, so a drag of -90 px rounds to -2 and selects
					// currentRow + 2, clamped to the valid range.
					int row = Math.max(0, Math.min(rows.size() - 1, currentRow - Math.round(dragOffset / rowHeight())));
					currentRow = row;
					if (seekListener != null) {
						seekListener.onSeekTo((int) rows.get(row).getTime());
					}
				}
				dragOffset = 0;
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
