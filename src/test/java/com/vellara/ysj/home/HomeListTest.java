/*
 * Checks that the home screen's grid lists the account's phones with screenshot links, and that a
 * view mode chosen from the model menu is saved in the account cache and honoured by the next
 * HomeActivity. Each test logs in against a fresh stub backend and reads whichever fragment fills
 * the home container.
 */
package com.vellara.ysj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

import app.fragment.InstanceHorizontalFragment;
import app.fragment.InstanceListFragment;
import stubs.server.BackendServer;

/** The home screen lists the account's phones with their screenshots; the view mode switches and is kept. */
@RunWith(RobolectricTestRunner.class)
public class HomeListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever fragment fills the home container; the cast shows which view mode was
     * applied.
     */
    private static Fragment tab(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
    }

    @Test
    public void listsPhonesWithScreenshots() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InstanceListFragment grid = (InstanceListFragment) tab(home);
        RecyclerView list = grid.getView().findViewById(R.id.rv_instance_list);
        // Waits for the first load, which runs off the test thread.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // All of the account's phones fit on one page here, so the row count equals the server
        // total.
        assertEquals(InstanceListFragment.getInstanceCount(grid), list.getAdapter().getItemCount());
        assertTrue(InstanceListFragment.getAdapter(grid).getItem(0).getScreenshotUrl().contains("/files/shot/"));
    }

    /**
     * Opens the popup from the anchor and clicks its entry at index item.
     */
    private static void pick(android.view.View anchor, int item) {
        anchor.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    @Test
    public void viewModeSwitchesAndIsKept() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InstanceListFragment grid = (InstanceListFragment) tab(home);
        AppTestSupport.waitUntil(() -> InstanceListFragment.getAdapter(grid).getCount() > 0);
        // The first model entry stores view mode 1 and swaps the grid for the carousel in the same
        // activity; 3 is only the fallback when nothing is stored.
        pick(grid.getView().findViewById(R.id.iv_model), 0);
        assertEquals(1, MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 3));
        assertTrue(tab(home) instanceof InstanceHorizontalFragment);

        // A new activity reads the stored mode and opens straight into the carousel.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        InstanceHorizontalFragment carousel = (InstanceHorizontalFragment) tab(again);
        // The second entry stores mode 2, which brings back the grid with two columns.
        pick(carousel.getView().findViewById(R.id.iv_model), 1);
        assertEquals(2, MMKV.mmkvWithID("account_cache").decodeInt("account_user_view_model", 3));
        InstanceListFragment grid2 = (InstanceListFragment) tab(again);
        RecyclerView list = grid2.getView().findViewById(R.id.rv_instance_list);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
    }
}
