package com.vellara.ysj;

import static com.vellara.ysj.AppTestSupport.follow;
import static com.vellara.ysj.AppTestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.vellara.ysj.ui.activity.AdvertisementActivity;
import com.vellara.ysj.ui.activity.HomeActivity;
import com.vellara.ysj.ui.activity.LoginActivity;
import com.vellara.ysj.ui.activity.SplashActivity;
import com.vellara.ysj.ui.activity.VerificationCodeLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackendServer;

/**
 * The program's start under Robolectric: the stand-in backend on 127.0.0.1, then the app's own
 * launcher, following the screens the app opens (privacy consent, advertisement, login, home),
 * with one PNG per screen in target/screenshots. Run by Launcher (mvn -q test-compile exec:exec@app);
 * no Test suffix, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppTour {

    @Test
    public void tour() throws Exception {
        BackendServer backend = AppTestSupport.startBackend();
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
            Screens.capture(splash, "01-splash");
            Dialog consent = ShadowDialog.getLatestDialog();
            Screens.capture(consent.getWindow().getDecorView(), "01-privacy-dialog");
            consent.findViewById(R.id.tv_ui_confirm).performClick();

            Screens.capture(follow(AdvertisementActivity.class), "02-advertisement");
            Activity codeLogin = follow(VerificationCodeLoginActivity.class);
            // the image captcha loads when tapped
            ImageView captcha = codeLogin.findViewById(R.id.av_img_code);
            captcha.performClick();
            waitUntil(() -> captcha.getDrawable() != null);
            Screens.capture(codeLogin, "03-code-login");

            ((VerificationCodeLoginActivity) codeLogin).onRightClick(null);
            Activity login = follow(LoginActivity.class);
            ((EditText) login.findViewById(R.id.et_login_account)).setText(AppTestSupport.PHONE);
            ((EditText) login.findViewById(R.id.et_login_password)).setText(AppTestSupport.PASSWORD);
            ((CheckBox) login.findViewById(R.id.cb_agreement)).setChecked(true);
            Screens.capture(login, "04-login");
            login.findViewById(R.id.btn_login_commit).performClick();

            Activity home = follow(HomeActivity.class);
            RecyclerView list = home.findViewById(R.id.rv_instance_list);
            waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
            Screens.capture(home, "05-home");

            // the personal tab, opened as a user does: a tap on the bottom bar's third item
            RecyclerView navigation = home.findViewById(R.id.rv_home_navigation);
            navigation.findViewHolderForAdapterPosition(2).itemView.performClick();
            Screens.capture(home, "06-personal");
        } finally {
            backend.stop();
        }
    }
}
