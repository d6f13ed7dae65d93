/*
 * Checks that the launcher opens LoginActivity and that, after login, IndexActivity shows exactly
 * one of its grab, assigned and orders pages at a time. Pages are switched by tapping and by
 * pushType extras, both at start and while the screen runs. A recreated screen must hold one copy
 * of each page. Pages are found by a fragment tag equal to the fragment's class name. Their sizes
 * are read from each page's pull-to-refresh list without header or footer rows, and the expected
 * counts match the orders the backend seeds.
 */
package com.cyvovex.carrier;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.cyvovex.carrier.activity.IndexActivity;
import com.cyvovex.carrier.activity.login.LoginActivity;
import com.cyvovex.carrier.fragment.AppointFragment;
import com.cyvovex.carrier.fragment.GrabFragment;
import com.cyvovex.carrier.fragment.OrderListFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's start and its main screen. */
public class StartTest extends AppTestSupport {

    @Test
    public void launcherOpensLogin() throws Exception {
        assertEquals(LoginActivity.class, launch().getClass());
    }

    @Test
    public void indexOpensEachOfItsThreePages() throws Exception {
        // login() returns the screen reached after signing in, which is cast to IndexActivity.
        IndexActivity index = (IndexActivity) login();
        View grab = fragment(index, GrabFragment.class).getView();
        View appoint = fragment(index, AppointFragment.class).getView();
        View orders = index.findViewById(R.id.view_pager);
        // the grab hall first, with the seeded open orders
        assertTrue(grab.isShown());
        assertFalse(appoint.isShown() || orders.isShown());
        // Lists load asynchronously, so waitFor polls until the counts appear: three rows on grab,
        // two on assigned, and one in the first orders tab.
        waitFor(() -> rows(grab) == 3);

        click(index, R.id.llAppoint);
        assertTrue(appoint.isShown());
        assertFalse(grab.isShown() || orders.isShown());
        waitFor(() -> rows(appoint) == 2);

        click(index, R.id.llOrder);
        assertTrue(orders.isShown());
        assertFalse(grab.isShown() || appoint.isShown());
        TabLayout tabs = index.findViewById(R.id.tabs);
        // The orders page has three tabs, in the order 待处理, 进行中, 已完成.
        assertEquals(3, tabs.getTabCount());
        assertEquals("待处理", tabs.getTabAt(0).getText().toString());
        assertEquals("进行中", tabs.getTabAt(1).getText().toString());
        assertEquals("已完成", tabs.getTabAt(2).getText().toString());
        // The first tab's page exists only once the pager has created it, hence the null check
        // before counting rows.
        waitFor(() -> orderPage(index, 0) != null && rows(orderPage(index, 0)) == 1);

        click(index, R.id.llGrab);
        assertTrue(grab.isShown());
        assertFalse(appoint.isShown() || orders.isShown());
    }

    @Test
    public void pushTypeTwoOpensAssignedPage() throws Exception {
        login();
        Intent push = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)
                .putExtra("pushType", 2);
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class, push).setup();
        IndexActivity index = controller.get();
        idle();
        assertTrue(fragment(index, AppointFragment.class).getView().isShown());
        assertFalse(fragment(index, GrabFragment.class).getView().isShown());

        // a push tapped while the main screen runs: the grab page (1), then the assigned page (2)
        controller.newIntent(new Intent(push).putExtra("pushType", 1));
        idle();
        assertTrue(fragment(index, GrabFragment.class).getView().isShown());
        controller.newIntent(push);
        idle();
        assertTrue(fragment(index, AppointFragment.class).getView().isShown());
    }

    @Test
    public void turnedMainScreenKeepsOneCopyOfEachPage() throws Exception {
        login();
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)).setup();
        // recreate() destroys and rebuilds the activity, and the fragment manager restores its
        // fragments. A count of one each shows the rebuilt screen adds no second copy.
        controller.recreate();
        idle();
        List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(1, pages.stream().filter(f -> f instanceof GrabFragment).count());
        assertEquals(1, pages.stream().filter(f -> f instanceof AppointFragment).count());
    }

    static Fragment fragment(IndexActivity index, Class<? extends Fragment> cls) {
        // Relies on each page being added with its class name as tag; returns null for a page that
        // was not added.
        return index.getSupportFragmentManager().findFragmentByTag(cls.getName());
    }

    /** The root view of the orders page of a tab (null until the pager made it). */
    static View orderPage(IndexActivity index, int tab) {
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            // Arguments are read without a null check, so every OrderListFragment must carry
            // section_number, the zero-based tab index.
            if (f instanceof OrderListFragment && f.getArguments().getInt("section_number") == tab) return f.getView();
        }
        return null;
    }

    /** The number of data rows in a page's pull-to-refresh list. */
    static int rows(View page) {
        ListView list = page.findViewById(R.id.ptrlvList).findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        // Unwrapping the HeaderViewListAdapter counts only data rows, leaving out the refresh
        // list's header and footer views.
        if (adapter instanceof HeaderViewListAdapter) adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        // A list with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getCount();
    }
}
