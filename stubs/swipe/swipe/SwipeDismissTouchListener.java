// Stand-in for the swipe-to-dismiss list helper (its library is not served): swipe a row aside, then undo or dismiss it.
package swipe;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A row swiped more than half its width becomes a pending dismiss: its first child (the content) is
 * hidden and its second child (the undo layout) shown. A tap may undo it; processing it calls
 * onDismiss. Touching another row or scrolling processes it.
 */
public class SwipeDismissTouchListener<T extends ListViewWrapper> implements View.OnTouchListener {

    public interface DismissCallbacks<T> {
        boolean canDismiss(int position);

        void onDismiss(T view, int position);
    }

    private final T wrapper;
    private final DismissCallbacks<T> callbacks;
    private final int slop;

    private View downRow;
    private int downPosition = ListView.INVALID_POSITION;
    private float downX;
    private float downY;
    private boolean swiping;
    private boolean paused;

    private View pendingRow;
    private int pendingPosition = ListView.INVALID_POSITION;

    public SwipeDismissTouchListener(T wrapper, DismissCallbacks<T> callbacks) {
        this.wrapper = wrapper;
        this.callbacks = callbacks;
        this.slop = ViewConfiguration.get(wrapper.getListView().getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ListView listView = wrapper.getListView();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (paused) {
                    return false;
                }
                downRow = rowAt(listView, (int) event.getX(), (int) event.getY());
                swiping = false;
                if (downRow == null) {
                    return false;
                }
                downPosition = listView.getPositionForView(downRow);
                if (pendingRow != null && downRow != pendingRow) {
                    processPendingDismisses();
                }
                if (downRow == pendingRow || !callbacks.canDismiss(downPosition)) {
                    downRow = null;
                    return false;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (downRow == null) {
                    return false;
                }
                float dx = event.getRawX() - downX;
                if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(event.getRawY() - downY)) {
                    swiping = true;
                    listView.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    content(downRow).setTranslationX(dx);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (downRow == null) {
                    return false;
                }
                // Only the drag distance decides a dismiss here, with no animation. The library's
                // swipe listeners also count a fast fling as a dismiss and animate the row away,
                // which this stub does not do.
                boolean dismiss = swiping && Math.abs(event.getRawX() - downX) > downRow.getWidth() / 2f;
                content(downRow).setTranslationX(0);
                if (dismiss) {
                    pendingRow = downRow;
                    pendingPosition = downPosition;
                    showUndo(pendingRow, true);
                }
                boolean consumed = swiping;
                downRow = null;
                swiping = false;
                return consumed;
            case MotionEvent.ACTION_CANCEL:
                if (downRow != null) {
                    content(downRow).setTranslationX(0);
                }
                downRow = null;
                swiping = false;
                return false;
            default:
                return false;
        }
    }

    /** Pauses swiping while the list scrolls, and settles a pending dismiss. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                paused = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                if (paused) {
                    processPendingDismisses();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    public boolean existPendingDismisses() {
        return pendingRow != null;
    }

    public boolean hasPendingDismisses() {
        return existPendingDismisses();
    }

    public boolean undoPendingDismiss() {
        if (pendingRow == null) {
            return false;
        }
        showUndo(pendingRow, false);
        pendingRow = null;
        pendingPosition = ListView.INVALID_POSITION;
        return true;
    }

    public boolean processPendingDismisses() {
        if (pendingRow == null) {
            return false;
        }
        View row = pendingRow;
        int position = pendingPosition;
        pendingRow = null;
        pendingPosition = ListView.INVALID_POSITION;
        showUndo(row, false);
        callbacks.onDismiss(wrapper, position);
        return true;
    }

    private static View rowAt(ListView listView, int x, int y) {
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private static View content(View row) {
        return undo(row) != null ? ((ViewGroup) row).getChildAt(0) : row;
    }

    private static View undo(View row) {
        return row instanceof ViewGroup && ((ViewGroup) row).getChildCount() == 2
                ? ((ViewGroup) row).getChildAt(1) : null;
    }

    private static void showUndo(View row, boolean pending) {
        View undo = undo(row);
        if (undo != null) {
            content(row).setVisibility(pending ? View.GONE : View.VISIBLE);
            undo.setVisibility(pending ? View.VISIBLE : View.GONE);
        } else {
            row.setAlpha(pending ? 0.4f : 1f);
        }
    }
}
