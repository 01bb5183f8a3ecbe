/*
 * Drives the login screen that the home page opens when no one is logged in. It covers the region
 * picker on first start, asking for a code for a mobile and logging in with it, and the refusals
 * for bad input. Outcomes are read from the fake server's users, the shared preferences, the
 * region file and the static values in ConstantDefine.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * With no stored login id the home page starts the login screen, and openStarted builds the
     * activity it started.
     */
    private LoginActivity loginScreen() {
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        return openStarted(home);
    }

    private void type(LoginActivity login, String mobile, String code) {
        ((EditText) login.findViewById(R.id.login_edittext_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_edittext_validatecode)).setText(code);
    }

    @Test
    public void firstStartWithNoRegionOpensThePickerAndSavesTheChoice() {
        LoginActivity login = loginScreen();
        SelectRegionActivity picker = openStarted(login);
        picker.findViewById(R.id.button_select).performClick();
        // Pressing select with nothing chosen must not finish the picker.
        assertTrue("nothing chosen yet: nothing returned", !picker.isFinishing());

        picker.findViewById(R.id.button_region13).performClick();
        assertEquals("台山市", ((TextView) picker.findViewById(R.id.textview_alreadyselect)).getText().toString().replaceAll(".*：", ""));
        picker.findViewById(R.id.button_select).performClick();
        assertTrue(picker.isFinishing());
        // The picker's result is passed back to the login screen by hand. The login screen must
        // then save the region to userregion.dat and point the server URLs at that region's host.
        shadowOf(login).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(TAISHAN, new FileUtil(login).readPrivateFile("userregion.dat"));
        assertEquals(TAISHAN, ConstantDefine.GuestRegionID);
        assertTrue(ConstantDefine.GETVALIDATECODE_FUNC_URL.startsWith("http://203.0.113.12:8084/"));
    }

    @Test
    public void codeByMobileThenLoginKeepsTheIdAndOpensTheHomePage() throws Exception {
        // An empty login id is stored, so the home page opens the login screen instead of logging
        // in.
        storeRegionAndLogin(MEIZHOU, "");
        LoginActivity login = loginScreen();
        type(login, "13800138001", "");
        login.findViewById(R.id.login_button_getvalidatecode).performClick();
        waitFor(() -> "验证短信已发出".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
        // The code is read from the server record that the code request wrote. Logging in with it
        // stores the id for auto-login and starts the home page.
        type(login, "13800138001", user.getString("ValidateCode"));
        login.findViewById(R.id.login_button_beginlogin).performClick();
        waitFor(login::isFinishing);

        assertEquals("mzadmin", ConstantDefine._loginID);
        assertEquals("mzadmin", login.getSharedPreferences("setting", Context.MODE_PRIVATE).getString("autologinid", ""));
        assertEquals(HomePageActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badMobileShortCodeAndWrongCodeAreRefused() {
        storeRegionAndLogin(MEIZHOU, "");
        LoginActivity login = loginScreen();
        // A 10-digit mobile is refused by the format check for both buttons, and the code button
        // stays enabled.
        type(login, "1380013800", "12345");
        login.findViewById(R.id.login_button_getvalidatecode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_button_getvalidatecode).isEnabled());
        login.findViewById(R.id.login_button_beginlogin).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        type(login, "13800138001", "1234");
        login.findViewById(R.id.login_button_beginlogin).performClick();
        // A 4-digit code is refused locally, since codes must be 5 digits long.
        assertEquals("验证码长度不足5位", ShadowToast.getTextOfLatestToast());

        // No code was asked for this mobile, so any code is wrong.
        type(login, "13800138001", "12345");
        login.findViewById(R.id.login_button_beginlogin).performClick();
        waitFor(() -> "验证码错误，请重新获取验证码".equals(ShadowToast.getTextOfLatestToast()));
        // After the server refuses, ConstantDefine._loginID stays empty.
        assertEquals("", ConstantDefine._loginID);

        // A mobile the server does not know gets no code.
        type(login, "13700000000", "");
        // The format check passes here, so this refusal comes from the server's user lookup.
        login.findViewById(R.id.login_button_getvalidatecode).performClick();
        waitFor(() -> "用户名非法，请重新输入".equals(ShadowToast.getTextOfLatestToast()));
    }
}
