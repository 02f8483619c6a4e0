/*
 * Turns touches into a three-state pull gesture. A press is tracked only while the list shows its
 * top row, and moves switch the header text between pull and release. Lifting in the release state
 * enters REFRESHING and calls the listener once, and later pulls are ignored until the owner calls
 * onRefreshComplete(). The header row shifts every list position by one, and setOnScrollListener
 * hides that shift from scroll listeners.
 */
package de.midevo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a header row: pulling the list down past the header and letting go calls the
 * OnRefreshListener, and onRefreshComplete() makes it ready for the next pull.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;

	private OnRefreshListener onRefreshListener;
	private final TextView header;
	private int state = PULL_TO_REFRESH;
	/**
	 * -1 means no pull is being tracked; only a press made while the first row is visible sets a
	 * real start.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 20, 0, 20);
		header.setText("Pull to refresh");
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * The listener counts the rows below the pull row only, so that its totalItemCount compares with
	 * the portal's total.
	 */
	@Override
	public void setOnScrollListener(final OnScrollListener listener) {
		super.setOnScrollListener(listener == null ? null : new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example with one header: first 0, visible 6, total 9 gives scrolledOff 0 and
				// shown 1, so the listener sees 0, 5, 8. First 3 gives scrolledOff 1 and shown 0,
				// so it sees 2, 6, 8.
				int scrolledOff = Math.min(firstVisibleItem, getHeaderViewsCount());
				int shown = Math.min(getHeaderViewsCount() - scrolledOff, visibleItemCount);
				listener.onScroll(view, firstVisibleItem - scrolledOff, visibleItemCount - shown,
						totalItemCount - getHeaderViewsCount());
			}
		});
	}

	public void onRefreshComplete() {
		setState(PULL_TO_REFRESH);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && state != REFRESHING) {
				// The drag from the press point must exceed the header height plus 40. With a
				// 60-pixel header, 100 pixels keeps PULL_TO_REFRESH and 101 sets
				// RELEASE_TO_REFRESH; moving back under the limit returns to pull.
				boolean pastHeader = event.getY() - downY > header.getHeight() + 40;
				setState(pastHeader ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (onRefreshListener != null) {
					onRefreshListener.onRefresh();
				}
			}
			break;
		}
		// Every event still goes on to ListView, so a pull also scrolls the list as usual.
		return super.onTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		header.setText(newState == REFRESHING ? "Loading..."
				: newState == RELEASE_TO_REFRESH ? "Release to refresh" : "Pull to refresh");
	}
}
