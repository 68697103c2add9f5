/*
 * Drives the account screens under Robolectric the way a user would, by typing and clicking,
 * against a server run by AppHost. After each flow it checks the local user data through DBUserApi
 * and DBSportApi and the account the server holds. Each test gets a new host in start and stops it
 * in stop, so no account or code carries over between tests. Work posted to the main looper runs
 * inside click, and background work is waited on with Await.until.
 */
package com.meizu.smart.wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.meizu.smart.wristband.constant.SystemContant;
import com.meizu.smart.wristband.meizuUI.login_regist.LoginActivity;
import com.meizu.smart.wristband.meizuUI.login_regist.RegistInfoActivity;
import com.meizu.smart.wristband.meizuUI.login_regist.findpwd.FindPwdActivity;
import com.meizu.smart.wristband.meizuUI.login_regist.regist.RegistActivity;
import com.meizu.smart.wristband.meizuUI.main.MainActivity;
import com.meizu.smart.wristband.servers.DBSportApi;
import com.meizu.smart.wristband.servers.DBUserApi;
import com.meizu.smart.wristband.utils.TimeUtil2;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.AppHost;

/** Register, log in and find a password through the screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * The phone is shared with DataTest, so helpers such as CloudTest.registerWithProfile make the
     * very account these tests log into.
     */
    private static final String PHONE = DataTest.PHONE;
    private AppHost host;

    @Before
    public void start() throws Exception {
        host = new AppHost();
    }

    @After
    public void stop() {
        host.stop();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick is true only when a listener took the click; idling the main looper then
        // runs what the click posted, so the asserts see its effects.
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    /** The activity that the screen started last, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the list, so each started screen can be
        // picked up once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and visible, which gives a laid-out screen.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void registerThroughTheScreensToTheMainScreen() {
        ActivityController<RegistActivity> screen = Robolectric.buildActivity(RegistActivity.class).setup();
        RegistActivity first = screen.get();
        type(first, R.id.et_telphone_num, "12345");
        // A five-digit number is refused before any code is sent and shows the invalid-phone
        // toast.
        click(first, R.id.tv_left_num);
        assertEquals(first.getString(R.string.toast_phone_invalid), ShadowToast.getTextOfLatestToast());

        type(first, R.id.et_telphone_num, PHONE);
        click(first, R.id.tv_left_num);
        // The code is issued in the background; the test reads it from host.server instead of a
        // message.
        Await.until(() -> host.server.lastCode(PHONE) != null);
        type(first, R.id.et_pin_num, host.server.lastCode(PHONE));
        click(first, R.id.btn_next);
        Await.until(() -> first.findViewById(R.id.edt_pwp1) != null);
        // turned, the screen keeps the password step alone, for the same phone
        RegistActivity regist = screen.recreate().get();
        assertEquals(1, regist.getSupportFragmentManager().getFragments().size());

        type(regist, R.id.edt_pwp1, "abc123");
        type(regist, R.id.edt_pwp2, "abc124");
        // Differing passwords keep finish disabled, so no click is tried.
        assertFalse(regist.findViewById(R.id.btn_finish).isEnabled());
        // " abc12 " is seven characters but five once trimmed; the test expects the six-character
        // notice, so the check works on the trimmed text.
        type(regist, R.id.edt_pwp1, " abc12 ");
        type(regist, R.id.edt_pwp2, " abc12 ");
        click(regist, R.id.btn_finish);
        assertEquals(regist.getString(R.string.checkout_six_notice), ShadowToast.getTextOfLatestToast());

        type(regist, R.id.edt_pwp1, "abc123");
        type(regist, R.id.edt_pwp2, "abc123");
        click(regist, R.id.btn_finish);
        // The progress dialog closes once registration is answered, which is the sign that the
        // login user can be read.
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PHONE, DBUserApi.getLoginUser(regist).getId());

        RegistInfoActivity info = next(regist, RegistInfoActivity.class);
        // Picks male; the three next presses then page through to the weight page.
        click(info, R.id.btnMale);
        for (int page = 0; page < 3; page++) {
            click(info, R.id.btn_next);
        }
        // the pager slides to the weight page in the frames of the next second
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = info.getWindow().getDecorView();
        // Drawing the decor view onto a throwaway bitmap makes the scale draw itself before it is
        // dragged.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        // A drag of -80 must leave the weight text at "80".
        MainScreenTest.drag(info.findViewById(R.id.horizontalScale), -80);
        assertEquals("80", MainScreenTest.text(info, R.id.ivWeight));
        // The last two presses pass the remaining pages and end the flow.
        click(info, R.id.btn_next);
        click(info, R.id.btn_next);
        Await.until(() -> info.isFinishing());
        next(info, MainActivity.class);

        // Height 170, step aim 8000 and sleep aim 480 are never typed, so they are the screens'
        // starting values, and the same values must reach the server's account.
        assertEquals(170, (int) DBUserApi.getLoginUser(info).getHeight());
        assertEquals("8000", DBUserApi.getSportAim(info));
        assertEquals("480", DBUserApi.getSleepAim(info));
        assertEquals("170", host.server.account(PHONE).getJSONObject("info").getString("height"));
        assertEquals(8000, host.server.account(PHONE).getJSONObject("aim").getIntValue("sportAim"));
    }

    @Test
    public void logInFromTheLauncher() {
        // Registers the account with password abc123 and a profile on the server before the login
        // screen opens.
        CloudTest.registerWithProfile(host, "abc123");
        // steps that another phone uploaded three days ago
        JSONObject steps = new JSONObject();
        // Times are written in UTC with timeFormat9, the way the server keeps them, so the app
        // must turn them back into local days after login.
        steps.put("startTime", TimeUtil2.getUtcString(SystemContant.timeFormat9, DataTest.at(3, 9, 0)));
        steps.put("endTime", TimeUtil2.getUtcString(SystemContant.timeFormat9, DataTest.at(3, 9, 10)));
        steps.put("step", "1200");
        steps.put("state", "1");
        host.server.account(PHONE).getJSONArray("sport").add(steps);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edt_username, PHONE);
        type(login, R.id.edt_password, "wrong1");
        click(login, R.id.btn_login);
        // The error text fills in only when the server answers, so the test waits for it instead
        // of a fixed delay.
        Await.until(() -> ((TextView) login.findViewById(R.id.tv_error)).length() > 0);
        assertEquals("wrong password", ((TextView) login.findViewById(R.id.tv_error)).getText().toString());
        // A failed login keeps the screen open for another try.
        assertFalse(login.isFinishing());

        type(login, R.id.edt_password, "abc123");
        click(login, R.id.btn_login);
        Await.until(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals(PHONE, DBUserApi.getLoginUser(login).getId());
        // Polled because the server data comes down in the background; the 1200 steps must land on
        // the record's local day.
        Await.until(() -> DBSportApi.getStepOfDay(login, DataTest.at(3, 12, 0)) == 1200);
        // The smart alert string arrives with the account's settings, and the test expects all ten
        // switches on.
        Await.until(() -> "1-1-1-1-1-1-1-1-1-1".equals(DBUserApi.getSmartString(login)));
    }

    @Test
    public void findThePasswordThenLogInWithTheNewOne() {
        CloudTest.registerWithProfile(host, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link starts a screen, and FindPwdActivity is built from that very
        // intent.
        click(login, R.id.tv_forget_pwd);
        ActivityController<FindPwdActivity> screen = Robolectric.buildActivity(FindPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        FindPwdActivity first = screen.get();
        type(first, R.id.edt_username, PHONE);
        click(first, R.id.tv_left_num);
        Await.until(() -> host.server.lastCode(PHONE) != null);
        type(first, R.id.edt_identifycard, host.server.lastCode(PHONE));
        click(first, R.id.btn_next);
        Await.until(() -> first.findViewById(R.id.edt_rePwd1) != null);
        // turned, the screen keeps the new password step alone, for the same phone
        FindPwdActivity find = screen.recreate().get();
        assertEquals(1, find.getSupportFragmentManager().getFragments().size());
        type(find, R.id.edt_rePwd1, "xyz789");
        type(find, R.id.edt_rePwd2, "xyz789");
        click(find, R.id.btn_next);
        // The step with the finish button appears only after the server accepts the new password.
        Await.until(() -> find.findViewById(R.id.btn_finish) != null);
        click(find, R.id.btn_finish);
        // Finish closes the screen at once, so no waiting is needed.
        assertTrue(find.isFinishing());

        // The login screen is still open, and logging in there with the new password shows that
        // the server stored it.
        type(login, R.id.edt_username, PHONE);
        type(login, R.id.edt_password, "xyz789");
        click(login, R.id.btn_login);
        Await.until(login::isFinishing);
    }
}
