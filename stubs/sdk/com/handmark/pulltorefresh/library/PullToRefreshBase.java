// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase (not
// served here): a small working pull-to-refresh frame around one view. A drag past the start
// (or past the end in Mode.BOTH) shows the pull label, then the release label once the finger has
// travelled twice 48dp; releasing there shows the refreshing label and calls onRefresh;
// onRefreshComplete() ends it and hides the label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END,
        BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels of both ends, as the library's proxy for its header and footer. */
    public class LoadingLayoutProxy {
        private CharSequence pullLabel = "Pull to refresh…";
        private CharSequence releaseLabel = "Release to refresh…";
        private CharSequence refreshingLabel = "Loading…";

        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }

        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
            if (refreshing) {
                showLabel(fromStart, label);
            }
        }
    }

    private static final float FRICTION = 2.0f;

    private final LoadingLayoutProxy proxy = new LoadingLayoutProxy();
    private final int touchSlop;
    private final float releaseDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private float initialY;
    private boolean dragging;
    private boolean fromStart;
    private boolean refreshing;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = 48 * context.getResources().getDisplayMetrics().density;
    }

    /** Is the view scrolled to its start (a pull there refreshes)? */
    protected abstract boolean isReadyForPullStart();

    /** Is the view scrolled to its end? */
    protected abstract boolean isReadyForPullEnd();

    /** Shows the label at the start or the end; null hides it. */
    protected abstract void showLabel(boolean atStart, CharSequence label);

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** The end that the running or last pull came from. */
    public final Mode getCurrentMode() {
        return fromStart ? Mode.PULL_FROM_START : Mode.PULL_FROM_END;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return proxy;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        showLabel(true, null);
        showLabel(false, null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragWhenPulled(event.getY());
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                initialY = event.getY();
                dragging = false;
                return !refreshing && (isReadyForPullStart() || (mode == Mode.BOTH && isReadyForPullEnd()));
            case MotionEvent.ACTION_MOVE:
                startDragWhenPulled(event.getY());
                if (dragging) {
                    showLabel(fromStart, farEnough(event.getY()) ? proxy.releaseLabel : proxy.pullLabel);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && farEnough(event.getY())) {
                    refreshing = true;
                    showLabel(fromStart, proxy.refreshingLabel);
                    if (onRefreshListener != null) {
                        onRefreshListener.onRefresh(this);
                    }
                } else {
                    showLabel(fromStart, null);
                }
                return true;
            default:
                return false;
        }
    }

    private void startDragWhenPulled(float y) {
        if (dragging || refreshing) {
            return;
        }
        float dy = y - initialY;
        if (dy > touchSlop && isReadyForPullStart()) {
            dragging = true;
            fromStart = true;
        } else if (dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
            dragging = true;
            fromStart = false;
        }
    }

    private boolean farEnough(float y) {
        return Math.abs(y - initialY) / FRICTION >= releaseDistance;
    }
}
