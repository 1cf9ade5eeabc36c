/*
 * Checks pages that need no backend: About's version text and its two agreement rows, each opening
 * BrowserActivity on a fixed URL; BrowserActivity.start with a chat URL and with an empty one;
 * AgreementActivity's text chosen by its "type" extra; and GuideActivity's three pages ending in
 * HomeActivity. Started activities are created through follow, which waits for the intent and then
 * builds the screen.
 */
package com.vellara.ysj.account;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.vellara.ysj.AppTestSupport;
import com.vellara.ysj.R;
import com.vellara.ysj.ui.activity.AboutActivity;
import com.vellara.ysj.ui.activity.AgreementActivity;
import com.vellara.ysj.ui.activity.BrowserActivity;
import com.vellara.ysj.ui.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** About with its agreement links, the in-app browser, the local agreement text, the guide pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private static String loaded(BrowserActivity browser) {
        // The URL the Robolectric WebView shadow last loaded, which is the page the browser screen
        // opened.
        return shadowOf(browser.browserView).getLastLoadedUrl();
    }

    @Test
    public void aboutOpensAgreementsInTheBrowser() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("版本号:1.1.30", about.versionText.getText().toString());
        about.findViewById(R.id.lv_user_agreement).performClick();
        // follow builds the browser from the intent About started, so the loaded URL is the one
        // About passed.
        assertEquals("https://docs.example/user_agreement.html", loaded(follow(BrowserActivity.class)));
        about.findViewById(R.id.lv_privacy_agreement).performClick();
        assertEquals("https://docs.example/privacy_agreement.html", loaded(follow(BrowserActivity.class)));
    }

    @Test
    public void customerServiceChatOpensInTheBrowser() {
        String url = "https://kf-resource.shengxunwei.com/WebChat/WebChat.html?siteCode=YOUR_SITE_CODE";
        BrowserActivity.start(RuntimeEnvironment.getApplication(), url);
        assertEquals(url, loaded(follow(BrowserActivity.class)));
        // With an empty URL, start launches nothing, so no intent is waiting.
        BrowserActivity.start(RuntimeEnvironment.getApplication(), "");
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void localAgreementText() {
        Intent user = new Intent(RuntimeEnvironment.getApplication(), AgreementActivity.class).putExtra("type", "1");
        AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, user).setup().get();
        assertEquals(page.getString(R.string.user_agreement_content), page.contentView.getText().toString());
        page = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertEquals(page.getString(R.string.privacy_agreement_title), page.titleView.getText().toString());
    }

    @Test
    public void guidePagesEndInHome() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(3, guide.adapter.getItemCount());
        // Page index 2 is the last of the three pages, the one where the complete button is shown.
        guide.viewPager.setCurrentItem(2);
        waitUntil(() -> guide.completeButton.getVisibility() == View.VISIBLE);
        guide.completeButton.performClick();
        assertEquals("com.vellara.ysj.ui.activity.HomeActivity", AppTestSupport.nextStarted().getComponent().getClassName());
    }
}
