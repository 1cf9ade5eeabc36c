/*
 * Drives the logged-in home screen against the stub backend and checks what the phone list shows
 * and does. Each test starts a fresh backend and logs in, then builds a HomeActivity through
 * tab(), which returns whichever fragment fills the home container: the grid, or the carousel when
 * the cached view mode is 1. The helpers read the grid's adapter through InstanceListFragment's
 * static accessors, force a layout pass before touching rows, and click popup or dialog children
 * by index. Loads run off the test thread, so every check that depends on a server reply waits
 * with AppTestSupport.waitUntil instead of asserting at once.
 */
package com.vellara.ysj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.http.model.InstanceData;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.InstanceGroupManagerActivity;
import com.vellara.ysj.ui.activity.LoginActivity;
import com.vellara.ysj.widget.StatusLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.util.List;

import app.fragment.InstanceHorizontalFragment;
import app.fragment.InstanceListFragment;
import config.HttpConfig;
import stubs.server.BackendServer;
import stubs.server.BackendState;
import util.DateUtil;

/**
 * From the home screen after login: refresh and load more, the carousel, filter, sort, the expiry
 * banner, the more menu, the empty and failed states, the forced logout without the agreement flag.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private BackendServer server;
    /**
     * Id of the logged-in account in the backend state, used as the owner when tests add phones or
     * remove them.
     */
    private int userId;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        // Login must come before the account lookup below; the account starts with 8 phones, as
        // the counts in the tests show.
        AppTestSupport.login(server);
        userId = server.state.accounts.get(AppTestSupport.PHONE).userId;
    }

    @After
    public void tearDown() {
        // Stopping the backend here keeps one test's server from outliving it.
        server.stop();
    }

    private static Fragment tab() {
        // setup() runs the activity through create, start and resume, so the home fragment is
        // attached by the time it is looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The container holds the grid or the carousel depending on the stored view mode; callers
        // cast to the one they expect.
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_home_container);
    }

    private static InstanceListFragment grid() {
        InstanceListFragment grid = (InstanceListFragment) tab();
        // Waiting for at least one row means the first page has arrived before any count is
        // asserted.
        AppTestSupport.waitUntil(() -> rows(grid) > 0);
        return grid;
    }

    private static int rows(InstanceListFragment grid) {
        // getCount reflects the rows loaded so far, not the server total that getInstanceCount
        // reports.
        return InstanceListFragment.getAdapter(grid).getCount();
    }

    private static String code(InstanceListFragment grid, int position) {
        // Reads the phone code at that adapter position, used to check order and identity.
        return ((InstanceData) InstanceListFragment.getAdapter(grid).getItem(position)).getJzyCode();
    }

    private static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null; the tall 5000-pixel layout lets rows
        // further down be bound as well.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pick(View anchor, int item) {
        // Clicking the anchor opens a popup menu; the latest popup window is taken from the
        // application shadow and its child at index item is clicked, so item counts from the top
        // entry.
        anchor.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(item).performClick();
    }

    private static String started() {
        Intent intent = AppTestSupport.nextStarted();
        // Returns the class name of the next started activity, or null when none was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void refreshesAndLoadsMore() {
        // Ten extra phones on top of the account's 8 make 18, more than the first page of 15
        // holds.
        for (int i = 0; i < 10; i++) {
            server.state.addPhone(userId, 3, "3", LocalDateTime.now().plusDays(40));
        }
        InstanceListFragment grid = grid();
        assertEquals(15, rows(grid));
        // The server total is 18 while only 15 rows are loaded, which shows paging at 15.
        assertEquals(18, InstanceListFragment.getInstanceCount(grid));

        InstanceListFragment.getRefreshLayout(grid).autoLoadMore();
        // Loading more adds the remaining 3 rows, 15 + 3 = 18, and the adapter marks it as the
        // last page.
        AppTestSupport.waitUntil(() -> rows(grid) == 18);
        assertTrue(InstanceListFragment.getAdapter(grid).lastPage);

        // A 19th phone is added, then the title bar's first child reloads the list.
        server.state.addPhone(userId, 3, "3", LocalDateTime.now().plusDays(40));
        ((ViewGroup) grid.getTitleBar()).getChildAt(0).performClick();
        // The reload shows the new total of 19 but resets to a first page of 15 rows.
        AppTestSupport.waitUntil(() -> InstanceListFragment.getInstanceCount(grid) == 19 && rows(grid) == 15);
        // after the reload, load-more goes on from page 2 in the server's order
        InstanceListFragment.getRefreshLayout(grid).autoLoadMore();
        AppTestSupport.waitUntil(() -> rows(grid) == 19);
        // All 19 codes being distinct means the page loaded after the reload adds only the 4
        // phones not yet shown.
        assertEquals(19, java.util.stream.IntStream.range(0, 19).mapToObj(i -> code(grid, i)).distinct().count());
    }

    @Test
    public void carouselShowsThePhonesFiveAPage() {
        // A cached view mode of 1 makes the home screen open the carousel instead of the grid.
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 1);
        InstanceHorizontalFragment carousel = (InstanceHorizontalFragment) tab();
        // The carousel loads 5 phones per page out of the account's 8.
        AppTestSupport.waitUntil(() -> carousel.adapter.getCount() == 5);
        // The counter shows the current position over the server total, here the first of 8.
        assertEquals("1/8", carousel.countProportionView.getText().toString());
        // Screenshot URLs carry the phone code, so the first item points at the first phone's
        // shot.
        assertTrue(carousel.adapter.getItem(0).getScreenshotUrl().contains("/files/shot/JZY00001"));

        carousel.refreshLayout.autoLoadMore();
        // The second page adds the last 3, giving 8.
        AppTestSupport.waitUntil(() -> carousel.adapter.getCount() == 8);
        // a reload (title-bar left) starts over: the next page is the 6th to 8th phones again
        carousel.onLeftClick(null);
        // After the reload the carousel is back to its first 5 items.
        AppTestSupport.waitUntil(() -> carousel.adapter.getCount() == 5);
        carousel.refreshLayout.autoLoadMore();
        AppTestSupport.waitUntil(() -> carousel.adapter.getCount() == 8);
        // Position 5 holding the sixth phone's shot confirms the page loaded after the reload
        // starts right after the first 5.
        assertTrue(carousel.adapter.getItem(5).getScreenshotUrl().contains("/files/shot/JZY00006"));
    }

    @Test
    public void filtersByGroupAndStatus() {
        InstanceListFragment grid = grid();
        ((ViewGroup) grid.getTitleBar()).getChildAt(2).performClick();
        // The title bar's third child opens the filter dialog, which may appear only after its
        // data loads, hence the wait.
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView groups = dialog.findViewById(R.id.rv_group_list);
        RecyclerView states = dialog.findViewById(R.id.rv_instance_state_list);
        // The group title carries the account's group count, 2.
        assertEquals("分组(2)", ((TextView) dialog.findViewById(R.id.tv_group_title)).getText().toString());

        // Choosing the second group reloads the status list for that group; the wait covers both
        // the four status rows and the refreshed count on the fourth one.
        row(groups, 1).performClick();
        AppTestSupport.waitUntil(() -> states.getAdapter().getItemCount() == 4
                && "离线(1)".equals(((TextView) row(states, 3).findViewById(R.id.tv_value)).getText().toString()));
        // The fourth status is picked, and confirm applies group and status together.
        row(states, 3).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();

        // The grid then holds a single phone, JZY00002, inside the chosen group.
        AppTestSupport.waitUntil(() -> InstanceListFragment.getInstanceGroup(grid) != null && rows(grid) == 1);
        assertEquals("工作机", InstanceListFragment.getInstanceGroup(grid).getGroupName());
        assertEquals("JZY00002", code(grid, 0));
    }

    @Test
    public void statusFilterPagesOnAndHandsThePlayerEachPhoneOnce() {
        // JZY00004 is taken out of maintenance so that the phone added last is the one the
        // maintenance filter should return.
        server.state.phones.get("JZY00004").maintainStatus = "NORMAL";
        for (int i = 0; i < 10; i++) {
            server.state.addPhone(userId, 3, "3", LocalDateTime.now().plusDays(40));
        }
        // This 19th phone, set to MAINTAIN, falls on page 2 of the server order.
        BackendState.Phone last = server.state.addPhone(userId, 3, "3", LocalDateTime.now().plusDays(40));
        last.maintainStatus = "MAINTAIN";
        InstanceListFragment grid = grid();
        // the first page of 15 holds no phone under maintenance; the second one does
        InstanceListFragment.setStatusFilter(grid, 1);
        ((ViewGroup) grid.getTitleBar()).getChildAt(0).performClick();
        // With the filter set, the reload has to page past the 15 unmatched rows to find this
        // phone, so the grid ends with one row.
        AppTestSupport.waitUntil(() -> rows(grid) == 1);
        assertEquals(last.jzyCode, code(grid, 0));

        // The agreement flag lets a tap open the player instead of forcing a logout as in
        // confirmForcedLogout.
        MMKV.mmkvWithID("account_cache").encode("account_agreement", true);
        row(InstanceListFragment.getRecyclerView(grid), 0).performClick();
        Intent[] player = new Intent[1];
        // nextStarted is polled until the player's intent appears; the one-element array carries
        // it out of the lambda.
        AppTestSupport.waitUntil(() -> (player[0] = AppTestSupport.nextStarted()) != null);
        List<?> instances = (List<?>) player[0].getSerializableExtra("instances");
        // The player receives exactly the one filtered phone, with no copies from the pages
        // scanned on the way.
        assertEquals(1, instances.size());
    }

    @Test
    public void sortsByTime() {
        InstanceListFragment grid = grid();
        View sort = grid.getView().findViewById(R.id.iv_sort);
        // The second sort entry stores expireTime ascending in the account cache before the list
        // reloads.
        pick(sort, 1);
        assertEquals("expireTime", MMKV.mmkvWithID("account_cache").decodeString("account_user_sort_name"));
        assertEquals("ascending", MMKV.mmkvWithID("account_cache").decodeString("account_user_sort_type"));
        // Ascending by expiry puts JZY00007 first among the 8.
        AppTestSupport.waitUntil(() -> rows(grid) == 8 && code(grid, 0).equals("JZY00007"));

        // The third entry switches the stored direction to descending, which puts JZY00005 first.
        pick(sort, 2);
        assertEquals("descending", MMKV.mmkvWithID("account_cache").decodeString("account_user_sort_type"));
        AppTestSupport.waitUntil(() -> rows(grid) == 8 && code(grid, 0).equals("JZY00005"));
    }

    @Test
    public void expiryBannerShowsUntilClosedForTheDay() {
        InstanceListFragment grid = grid();
        RecyclerView list = InstanceListFragment.getRecyclerView(grid);
        // The first phone shows no banner, while the second, JZY00002, shows one with its
        // days-left message.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.layout_expire_remind).getVisibility());
        View banner = row(list, 1).findViewById(R.id.layout_expire_remind);
        assertEquals("JZY00002", code(grid, 1));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("云手机时长已不足2天！", ((TextView) banner.findViewById(R.id.tv_expire_remind)).getText().toString());

        // Closing the banner hides it and records a flag keyed by phone code and current date in
        // the default MMKV store.
        banner.findViewById(R.id.iv_close_remind).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(MMKV.defaultMMKV().getBoolean("expire_remind_closed_JZY00002_" + DateUtil.getCurrentDate(), false));
        // A freshly built grid reads that flag and keeps the banner hidden; because the date is
        // part of the key, a different day gives a key that is not yet set.
        InstanceListFragment again = grid();
        assertEquals(View.GONE, row(InstanceListFragment.getRecyclerView(again), 1)
                .findViewById(R.id.layout_expire_remind).getVisibility());
    }

    @Test
    public void moreMenuOpensGroupManagerAndBulkOperations() {
        InstanceListFragment grid = grid();
        View more = grid.getView().findViewById(R.id.iv_menu);
        // The more button opens a dialog whose content view's first child holds the 7 menu
        // entries.
        more.performClick();
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup items = (ViewGroup) menu.getChildAt(0);
        assertEquals(7, items.getChildCount());
        // The first entry opens the group manager.
        items.getChildAt(0).performClick();
        assertEquals(InstanceGroupManagerActivity.class.getName(), started());

        more.performClick();
        // The seventh entry opens bulk operations with type 5.
        items.getChildAt(6).performClick();
        Intent bulk = AppTestSupport.nextStarted();
        assertEquals(BulkOperationsActivity.class.getName(), bulk.getComponent().getClassName());
        assertEquals(5, bulk.getIntExtra("type", -1));
        // Building the screen from the captured intent checks that it accepts that type and does
        // not finish at once.
        BulkOperationsActivity screen = Robolectric.buildActivity(BulkOperationsActivity.class, bulk).setup().get();
        assertFalse(screen.isFinishing());
        // the groups arrive and are laid out before the test ends, not during the next one's set-up
        AppTestSupport.waitUntil(() -> screen.adapter.getCount() == 2);
    }

    @Test
    public void emptyListShowsTheEmptyState() {
        // Removes every phone the backend links to this user, leaving the account with none.
        server.state.phones.values().removeIf(p -> server.state.auth(p, userId) != null);
        InstanceListFragment grid = (InstanceListFragment) tab();
        StatusLayout status = grid.getView().findViewById(R.id.rl_refresh_status);
        // The title bar's third child shows the total; waiting on it ensures the empty reply has
        // been handled.
        AppTestSupport.waitUntil(() -> "共0台".equals(((TextView) ((ViewGroup) grid.getTitleBar()).getChildAt(2)).getText().toString()));
        // The status layout is shown for the empty state, with no rows.
        assertTrue(status.isShow());
        assertEquals(0, rows(grid));
    }

    @Test
    public void failedLoadShowsErrorAndRetries() {
        // Taking the session's token out of the backend makes the list request fail; the user id
        // is kept to restore it later.
        String token = server.state.tokens.keySet().iterator().next();
        Integer user = server.state.tokens.remove(token);
        InstanceListFragment grid = (InstanceListFragment) tab();
        StatusLayout status = grid.getView().findViewById(R.id.rl_refresh_status);
        // The status layout's last child is its status view, and that view's third child holds the
        // failure text.
        View statusView = status.getChildAt(status.getChildCount() - 1);
        TextView hint = (TextView) ((ViewGroup) statusView).getChildAt(2);
        // Either failure wording is accepted, depending on how the failure is reported.
        AppTestSupport.waitUntil(() -> hint.getText().toString().startsWith("加载失败")
                || hint.getText().toString().startsWith("网络不可用"));

        // Restoring the token and clicking the status view retries; the 8 rows then load and the
        // status view hides.
        server.state.tokens.put(token, user);
        statusView.performClick();
        AppTestSupport.waitUntil(() -> rows(grid) == 8 && !status.isShow());
    }

    @Test
    public void failedNextPageKeepsTheRowsAndToasts() {
        // 18 phones make a second page for the failure to hit.
        for (int i = 0; i < 10; i++) {
            server.state.addPhone(userId, 3, "3", LocalDateTime.now().plusDays(40));
        }
        InstanceListFragment grid = grid();
        // Clearing every token makes the next-page request fail.
        server.state.tokens.clear();
        InstanceListFragment.getRefreshLayout(grid).autoLoadMore();
        AppTestSupport.waitUntil(() -> "加载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        // The first 15 rows stay in place after the failed page.
        assertEquals(15, rows(grid));
    }

    @Test
    public void siftResetClearsGroupAndStatus() {
        InstanceListFragment grid = grid();
        // A status filter of 3 and a chosen group are set so that reset has both to clear.
        InstanceListFragment.setStatusFilter(grid, 3);
        ((ViewGroup) grid.getTitleBar()).getChildAt(2).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        row(dialog.findViewById(R.id.rv_group_list), 1).performClick();
        // Reset then confirm clears both, and the grid shows all 8 phones again.
        dialog.findViewById(R.id.tv_reset).performClick();
        dialog.findViewById(R.id.tv_confirm).performClick();
        AppTestSupport.waitUntil(() -> rows(grid) == 8);
        assertNull(InstanceListFragment.getInstanceGroup(grid));
        // -1 is the status filter's value when none is set.
        assertEquals(-1, InstanceListFragment.getStatusFilter(grid));
    }

    private void confirmForcedLogout(RecyclerView list) {
        // Without the agreement flag in the cache, tapping a phone raises the forced-logout dialog
        // instead of opening the player.
        row(list, 0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("连接云手机前需同意用户协议，请重新登录",
                ((TextView) dialog.findViewById(R.id.tv_message_message)).getText().toString());
        // Confirming starts login and clears the cached token and the global Authorization header.
        dialog.findViewById(R.id.tv_ui_confirm).performClick();
        assertEquals(LoginActivity.class.getName(), started());
        assertNull(MMKV.mmkvWithID("account_cache").decodeString("account_token"));
        assertFalse(HttpConfig.getInstance().getHeaders().containsKey("Authorization"));
        // The logout reaches the server asynchronously, so the wait covers its session tokens
        // emptying.
        AppTestSupport.waitUntil(() -> server.state.tokens.isEmpty());
    }

    @Test
    public void tappingAPhoneWithoutAgreementLogsOut() {
        InstanceListFragment grid = grid();
        confirmForcedLogout(InstanceListFragment.getRecyclerView(grid));

        // Logging in again gives a new session, so the carousel can load and the same check runs
        // from its list.
        AppTestSupport.login(server);
        MMKV.mmkvWithID("account_cache").encode("account_user_view_model", 1);
        InstanceHorizontalFragment carousel = (InstanceHorizontalFragment) tab();
        AppTestSupport.waitUntil(() -> carousel.adapter.getCount() == 5);
        confirmForcedLogout(carousel.recyclerView);
    }
}
