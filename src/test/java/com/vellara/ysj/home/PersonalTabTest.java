/*
 * Opens the personal tab from the home screen's bottom navigation and checks its profile header,
 * logout, menu entries and update check against a stub backend. setUp logs in and copies the
 * account's nickname into the account cache. personal() lays out the navigation bar, clicks its
 * third item and returns the visible PersonalFragment, so every test goes through the real tab
 * switch. Launched screens are read back one at a time with AppTestSupport.nextStarted.
 */
package com.vellara.ysj.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.AboutActivity;
import com.vellara.ysj.ui.activity.ActivationCodeActivity;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.vellara.ysj.ui.activity.BulkOperationsActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.OrderActivity;
import com.vellara.ysj.ui.activity.PersonalDataActivity;
import com.vellara.ysj.ui.activity.PurchaseActivity;
import com.vellara.ysj.ui.activity.RenewalActivity;
import com.vellara.ysj.ui.activity.SignInActivity;
import com.vellara.ysj.ui.activity.TransferActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fragment.PersonalFragment;
import config.HttpConfig;
import stubs.server.BackendServer;
import stubs.server.BackendState;

/** The personal tab's profile, logout and entries, reached through the home screen's bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTabTest {

    private BackendServer server;
    /**
     * The backend account logged in for the test, read for its id and nickname.
     */
    private BackendState.Account account;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startBackend();
        AppTestSupport.login(server);
        account = server.state.accounts.get(AppTestSupport.PHONE);
        MMKV.mmkvWithID("account_cache").encode("account_user_nickName", account.nickName);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static PersonalFragment personal(HomeActivity home) {
        RecyclerView navigation = home.findViewById(R.id.rv_home_navigation);
        // The RecyclerView binds no items until measured and laid out, so without this the third
        // item would have no view holder.
        navigation.measure(0, 0);
        navigation.layout(0, 0, 1080, 200);
        navigation.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Only the PersonalFragment that is currently visible is taken from the fragment manager's
        // list.
        return (PersonalFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PersonalFragment && f.isVisible()).findFirst().get();
    }

    @Test
    public void showsTheProfileHeaderAndLogsOut() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PersonalFragment page = personal(home);
        assertEquals("演示用户", page.nickNameView.getText().toString());
        // The id line joins a fixed prefix with the account's user id.
        assertEquals("ID：" + account.userId, page.userIdView.getText().toString());
        // A drawable on the avatar view shows that an image was set.
        assertNotNull(page.avatarView.getDrawable());

        // Quitting opens the verification-code login, clears the cached token and the global
        // Authorization header, and finishes the home screen.
        page.getView().findViewById(R.id.btn_quit).performClick();
        Intent login = AppTestSupport.nextStarted();
        assertEquals(VerificationCodeLoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(MMKV.mmkvWithID("account_cache").decodeString("account_token"));
        assertFalse(HttpConfig.getInstance().getHeaders().containsKey("Authorization"));
        assertTrue(home.isFinishing());
        // the logout request went out with the token, so the server's session ends
        AppTestSupport.waitUntil(() -> !server.state.tokens.containsKey("test-token-" + account.userId));
    }

    @Test
    public void entriesOpenTheirScreens() {
        PersonalFragment page = personal(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // ids and screens are parallel arrays of ten: clicking the entry at index i must launch
        // the activity at the same index.
        int[] ids = {R.id.ll_personal_data, R.id.ll_purchase_device, R.id.ll_renew_device, R.id.ll_sign_in,
                R.id.ll_transaction_history, R.id.sb_activation_code, R.id.sb_transfer, R.id.sb_share,
                R.id.sb_about_us, R.id.lv_kefu};
        Class<?>[] screens = {PersonalDataActivity.class, PurchaseActivity.class, RenewalActivity.class,
                SignInActivity.class, OrderActivity.class, ActivationCodeActivity.class, TransferActivity.class,
                BulkOperationsActivity.class, AboutActivity.class, BrowserActivity.class};
        for (int i = 0; i < ids.length; i++) {
            page.getView().findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), AppTestSupport.nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void updateCheckOffersTheNewVersionOrSaysUpToDate() {
        PersonalFragment page = personal(Robolectric.buildActivity(HomeActivity.class).setup().get());
        // The backend's current release is newer, so the check raises the update dialog naming
        // 1.1.31.
        page.getView().findViewById(R.id.sb_update).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView version = ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_name);
        assertTrue(version.getText().toString().contains("1.1.31"));

        // The first dialog is dismissed so the later isShowing wait can only pass on a dialog
        // raised by the third check.
        ShadowDialog.getLatestDialog().dismiss();
        // With the backend's version at 1.1.30 the check finds nothing newer and toasts that the
        // app is up to date.
        server.state.versionNO = "android-1.1.30";
        page.getView().findViewById(R.id.sb_update).performClick();
        AppTestSupport.waitUntil(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // a release with fewer digits is still newer
        server.state.versionNO = "android-2.0.0";
        page.getView().findViewById(R.id.sb_update).performClick();
        AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog().isShowing());
        // The dialog must name 2.0.0 as the new version, even though its parts are shorter than
        // those of 1.1.31.
        assertEquals("2.0.0", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_name)).getText().toString());
    }
}
