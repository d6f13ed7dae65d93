// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshListView
// (not served here): a working ListView (id android.R.id.list, made with the XML's attributes)
// in a pull-to-refresh frame. Like the library, the list holds one header row, the start label,
// so item positions count it (callers use position - 1), and one footer row, the end label.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Hosts a real ListView whose readiness checks report true when there is no adapter, no items or
 * no laid-out rows, or when the edge row sits fully inside the padding; showLabel fills or hides
 * one edge label and, when an end label appears, jumps the selection to the last row so it is
 * visible.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private final ListView list;
    private final TextView startLabel;
    private final TextView endLabel;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context, attrs);
        list.setId(android.R.id.list);
        startLabel = labelView(context);
        endLabel = labelView(context);
        list.addHeaderView(wrap(context, startLabel), null, false);
        list.addFooterView(wrap(context, endLabel), null, false);
        addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static TextView labelView(Context context) {
        TextView label = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        label.setPadding(pad, pad, pad, pad);
        label.setGravity(Gravity.CENTER);
        label.setVisibility(View.GONE);
        return label;
    }

    /** A row whose height is 0 while its label is hidden. */
    private static View wrap(Context context, TextView label) {
        FrameLayout row = new FrameLayout(context);
        row.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        list.setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() <= 1 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null || adapter.isEmpty() || list.getChildCount() == 0) {
            return true;
        }
        return list.getLastVisiblePosition() >= list.getCount() - 2
                && list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    @Override
    protected void showLabel(boolean atStart, CharSequence label) {
        TextView view = atStart ? startLabel : endLabel;
        view.setText(label);
        view.setVisibility(label == null ? View.GONE : View.VISIBLE);
        if (label != null && !atStart) {
            list.setSelection(list.getCount() - 1);
        }
    }
}
