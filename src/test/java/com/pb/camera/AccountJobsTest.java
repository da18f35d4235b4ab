/*
 * Runs the account screens from start to finish under Robolectric. Each test creates a user with
 * newUser or signedIn, then launches real activities, types into their fields, clicks and draws
 * patterns. It then checks the latest toast, the next started activity, the saved preferences and
 * the user record in the backend store. Each screen is launched from the exact intent that the
 * previous screen started, so the extras passed between screens are checked too.
 */
package com.pb.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pb.camera.application.App;
import com.pb.camera.lock.LockPatternView;
import com.pb.camera.utils.Encryption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, gesture unlock, register, agreement, forgotten password, change the gesture (J3–J9). */
public class AccountJobsTest extends AppTestCase {

    /**
     * setup() takes the activity through create, start and resume, so its views exist and its
     * onCreate work has run before a test touches them.
     */
    private static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The value goes in through a Bundle and putExtras, yet each screen reads it back with
     * getStringExtra, just as if putExtra had set it.
     */
    private static Intent extras(Class<?> cls, String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(b);
    }

    /**
     * The assertions read the login's saved account, password, userid, gesture, initial and openid
     * keys from this file.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("itisforlife", Context.MODE_PRIVATE);
    }

    /**
     * This sets the text directly, with no focus change and no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * settle() follows each click and runs before any assertion reads a toast or a started intent.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The class name of the next activity started (by any screen, taken off the list), or null. */
    private static String next() {
        // Only the class name comes back; where a test needs the extras, it reads the intent
        // through shadowOf(...).getNextStartedActivity() instead.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Draws a pattern (cells 1..9, row by row) on the lock view with the finger. */
    private static void draw(Activity a, int id, String cells) {
        LockPatternView v = (LockPatternView) a.findViewById(id);
        // Each cell is one third of the view's inner width and height, with padding left out.
        float w = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 3f;
        float h = (v.getHeight() - v.getPaddingTop() - v.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length(); i++) {
            // Worked example: the cell '5' gives c = 4, so column 4 % 3 = 1 and row 4 / 3 = 1. On
            // a view 300 pixels wide with no padding, w = 100 and x = (1 + 0.5) * 100 = 150, the
            // centre of the middle cell.
            int c = cells.charAt(i) - '1';
            x = v.getPaddingLeft() + (c % 3 + 0.5f) * w;
            y = v.getPaddingTop() + (c / 3 + 0.5f) * h;
            // Every event uses t for both down time and event time. The first cell is a DOWN and
            // each later cell is a MOVE, so the pattern is drawn as one stroke.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The UP reuses the last cell's x and y, which the loop leaves behind; with an empty cells
        // string it lands at (0, 0) with no DOWN before it.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private static LogInActivity logIn(String account, String password) {
        // The "whereFrom" value "load" is the same one fromLogin uses to open this screen.
        LogInActivity login = launch(LogInActivity.class, extras(LogInActivity.class, "whereFrom", "load"));
        type(login, R.id.log_edit_account, account);
        type(login, R.id.log_edit_password, password);
        click(login, R.id.log_linear_log_in);
        return login;
    }

    // J3: the first login saves the account (typed as the phone) and shows the introduction
    @Test
    public void j3_firstLoginSavesAccountAndShowsIntroduction() throws Exception {
        // The fourth argument comes back later as the saved "gesture" preference, so "1236" is
        // this user's pattern.
        String userid = newUser("13900000301", "login301", "secret301", "1236");
        logIn("13900000301", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn("13900000301", "wrong301");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        // This single null check covers both failed attempts, because no intent was taken off the
        // list between them.
        assertNull(next());

        // The login uses the phone number, yet the saved "account" is "login301", the user's
        // account name.
        LogInActivity login = logIn("13900000301", "secret301");
        assertEquals(VideoIntroduceActivity.class.getName(), next());
        assertTrue(login.isFinishing());
        SharedPreferences p = prefs();
        assertEquals("login301", p.getString("account", null));
        // The saved password is the output of Encryption.encode, not the typed text.
        assertEquals(Encryption.encode("secret301"), p.getString("password", null));
        assertEquals(userid, p.getString("userid", null));
        assertEquals("1236", p.getString("gesture", null));
        assertEquals("true", p.getString("initial", null));
        assertEquals(userid, App.getInstance().getUserId_2());
    }

    // J3: a later login without a gesture draws one (SetGesture), then goes home; with one, straight home
    @Test
    public void j3_laterLoginSetsGestureThenHome() throws Exception {
        newUser("13900000302", "login302", "secret302", "");
        // Setting "initial" first makes this login count as a later one, so the introduction
        // screen is skipped.
        prefs().edit().putString("initial", "true").commit();
        LogInActivity login = logIn("login302", "secret302");
        // The intent is read through the screen's shadow here, so its "whereFrom" extra can be
        // checked.
        Intent create = shadowOf(login).getNextStartedActivity();
        assertEquals(CreateGesturePasswordActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("set", create.getStringExtra("whereFrom"));

        CreateGesturePasswordActivity gesture = launch(CreateGesturePasswordActivity.class, create);
        // "14789" runs down the left column (cells 1, 4, 7), then along the bottom row (8, 9). The
        // first draw sets the pattern and the second, identical draw confirms it.
        draw(gesture, R.id.gesturepwd_create_lockview, "14789");
        draw(gesture, R.id.gesturepwd_create_lockview, "14789");
        assertEquals(HomePageActivity.class.getName(), next());
        assertEquals("14789", user("login302").gesture);
        assertEquals("14789", prefs().getString("gesture", null));

        // With a gesture now saved, the same login goes straight to the home screen.
        logIn("login302", "secret302");
        assertEquals(HomePageActivity.class.getName(), next());
    }

    // J4: the unlock logs in again and compares the pattern: wrong → "密码错误", right → home; "forgot" → login
    @Test
    public void j4_unlockWithGesture() throws Exception {
        signedIn("13900000401", "unlock401", "secret401", "1235789");
        // openid is set on the backend record only after sign-in, so it can reach the preferences
        // only through the login that the unlock makes.
        user("unlock401").openid = "wx-401";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnlockGesturePasswordActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UnlockGesturePasswordActivity unlock = launch(UnlockGesturePasswordActivity.class, intent);
        // "1236" is not the stored pattern "1235789", so the draw is rejected.
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1236");
        assertEquals("密码错误", text(unlock, R.id.gesturepwd_unlock_text));
        assertNull(next());
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1235789");
        assertEquals(HomePageActivity.class.getName(), next());
        // the login's answer is saved under the keys the splash reads
        assertEquals("wx-401", prefs().getString("openid", null));

        // A fresh unlock screen is launched from the same intent for the "forgot" path.
        unlock = launch(UnlockGesturePasswordActivity.class, intent);
        click(unlock, R.id.gesturepwd_unlock_forget);
        Intent login = shadowOf(unlock).getNextStartedActivity();
        assertEquals(LogInActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("gesture", login.getStringExtra("whereFrom"));
        assertTrue(unlock.isFinishing());
    }

    /** J4: a user without a gesture (saved empty by the first login) draws on the next start's unlock: it stays usable. */
    @Test
    public void j4_unlockForUserWithoutGestureStaysUsable() throws Exception {
        newUser("13900000402", "nogest402", "secret402", "");
        logIn("nogest402", "secret402");
        assertEquals(VideoIntroduceActivity.class.getName(), next());
        LoadActivity load = launch(LoadActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
        // Clicking the load screen's time view makes it start the unlock screen, which is then
        // launched from that started intent.
        click(load, R.id.activity_load_time);
        UnlockGesturePasswordActivity unlock = launch(UnlockGesturePasswordActivity.class, shadowOf(load).getNextStartedActivity());
        // Any pattern will do here; the check is only that the lock view stays enabled afterwards.
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1236");
        assertTrue("pattern view disabled", unlock.findViewById(R.id.gesturepwd_unlock_lockview).isEnabled());
    }

    /** J4: five wrong patterns in a row lock the pattern for 30 seconds; then it can be drawn again. */
    @Test
    public void j4_fiveWrongPatternsLockTheUnlock() throws Exception {
        signedIn("13900000403", "lock403", "secret403", "1235789");
        UnlockGesturePasswordActivity unlock = launch(UnlockGesturePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnlockGesturePasswordActivity.class));
        View pattern = unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        // Four wrong draws in a row still leave the view enabled, so the fifth is the one that
        // locks it.
        for (int i = 0; i < 4; i++) draw(unlock, R.id.gesturepwd_unlock_lockview, "1236");
        assertTrue(pattern.isEnabled());
        draw(unlock, R.id.gesturepwd_unlock_lockview, "1236");
        // The clock is moved on two seconds before the lock is checked.
        idle(2, TimeUnit.SECONDS);
        assertFalse(pattern.isEnabled());
        assertTrue(text(unlock, R.id.gesturepwd_unlock_text).endsWith("秒后重试"));
        // Together with the earlier two seconds, 32 seconds have passed since the fifth draw,
        // which is beyond the 30-second lock.
        idle(30, TimeUnit.SECONDS);
        assertTrue(pattern.isEnabled());
    }

    // J5: register step 1: the SMS code (read from the stand-in's log) is checked, then the account form
    @Test
    public void j5_verifyPhoneForRegister() throws Exception {
        newUser("13900000500", "taken500", "secret500", "1236");
        VerrificationCodeActivity v = fromLogin(R.id.log_text_log);
        // Ten digits, one short of the eleven in the other numbers, so it fails the format check.
        type(v, R.id.verrification_edit_account, "1390000050");
        click(v, R.id.verrification_line_sendcode);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // This number belongs to the user created above, so the code is refused as already
        // registered.
        type(v, R.id.verrification_edit_account, "13900000500");
        click(v, R.id.verrification_line_sendcode);
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
        type(v, R.id.verrification_edit_account, "13900000501");
        click(v, R.id.verrification_line_sendcode);
        String code = backend.lastSmsCode("13900000501");
        // The countdown text confirms that the send went through before the code is typed.
        waitUntil(() -> text(v, R.id.verrification_textviwe_timer).endsWith("秒后重新发送"));
        // Two characters are too short for a code and trip the format check, not the match check.
        type(v, R.id.verrification_edit_code, "12");
        click(v, R.id.verrification_line_next);
        assertEquals("验证码格式不正确", ShadowToast.getTextOfLatestToast());
        // Worked example: if the real code is "000000", "111111" is typed, otherwise "000000", so
        // the wrong code is always six digits and never equal to the real one.
        type(v, R.id.verrification_edit_code, "000000".equals(code) ? "111111" : "000000");
        click(v, R.id.verrification_line_next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(next());
        type(v, R.id.verrification_edit_code, code);
        click(v, R.id.verrification_line_next);
        Intent form = shadowOf(v).getNextStartedActivity();
        assertEquals(SettingPasswordActivity.class.getName(), form.getComponent().getClassName());
        // The verified phone number moves on to the account form as the "mobile" extra.
        assertEquals("13900000501", form.getStringExtra("mobile"));
    }

    // J6: register step 2: agreement, a free name, passwords alike, the gesture twice, Register, home
    @Test
    public void j6_registerAccountWithGesture() throws Exception {
        newUser("13900000600", "taken600", "secret600", "1236");
        String phone = "13900000601";
        SettingPasswordActivity form = registerForm(phone);
        // The account name is taken, the two passwords differ and the agreement box is unchecked,
        // so the agreement toast coming first shows that the agreement is checked before anything
        // else.
        type(form, R.id.password_edit_account, "taken600");
        type(form, R.id.password_edit_email, "user601@mail.example");
        type(form, R.id.password_edit_password, "secret601");
        type(form, R.id.password_edit_password2, "secret602");
        click(form, R.id.password_line_next);
        assertEquals("请阅读并同意注册协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) form.findViewById(R.id.password_checkbox)).setChecked(true);
        click(form, R.id.password_line_next);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(form, R.id.password_edit_password2, "secret601");
        // With valid fields, the test clicks twice before it expects the taken-name toast.
        click(form, R.id.password_line_next);
        click(form, R.id.password_line_next);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        // With a free name, the same two clicks lead on to the gesture screen.
        type(form, R.id.password_edit_account, "user601");
        click(form, R.id.password_line_next);
        click(form, R.id.password_line_next);
        Intent create = shadowOf(form).getNextStartedActivity();
        // The extra "setting" marks a pattern drawn during registration; "set" marks one drawn
        // after login and "reset" a changed one.
        assertEquals("setting", create.getStringExtra("whereFrom"));
        CreateGesturePasswordActivity gesture = launch(CreateGesturePasswordActivity.class, create);
        draw(gesture, R.id.gesturepwd_create_lockview, "14789");
        draw(gesture, R.id.gesturepwd_create_lockview, "14789");
        assertEquals(HomePageActivity.class.getName(), next());
        Store.User u = user("user601");
        // The phone number from the first step is stored as the new user's mobile.
        assertEquals(phone, u.mobile);
        assertEquals("14789", u.gesture);
        assertEquals(u.userid, prefs().getString("userid", null));

        // the saved account unlocks on the next start
        UnlockGesturePasswordActivity unlock = launch(UnlockGesturePasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UnlockGesturePasswordActivity.class));
        // The unlock takes the newly drawn pattern with no login in between, so the saved account
        // alone is enough.
        draw(unlock, R.id.gesturepwd_unlock_lockview, "14789");
        assertEquals(HomePageActivity.class.getName(), next());
    }

    /** J6: a name changed to a taken one after a free name passed the check is checked again, not used. */
    @Test
    public void j6_nameChangedAfterCheckIsCheckedAgain() throws Exception {
        newUser("13900000610", "taken610", "secret610", "1236");
        SettingPasswordActivity form = registerForm("13900000611");
        type(form, R.id.password_edit_account, "user611");
        type(form, R.id.password_edit_email, "user611@mail.example");
        type(form, R.id.password_edit_password, "secret611");
        type(form, R.id.password_edit_password2, "secret611");
        ((CheckBox) form.findViewById(R.id.password_checkbox)).setChecked(true);
        // One click with a free name passes the check before the name is changed.
        click(form, R.id.password_line_next);
        type(form, R.id.password_edit_account, "taken610");
        click(form, R.id.password_line_next);
        assertEquals("账号已存在", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    // J7: the agreement link shows the agreement text
    @Test
    public void j7_registrationAgreement() {
        SettingPasswordActivity form = registerForm("13900000701");
        click(form, R.id.password_register_agreement);
        Intent intent = shadowOf(form).getNextStartedActivity();
        assertEquals(RegisterAgreementActivity.class.getName(), intent.getComponent().getClassName());
        RegisterAgreementActivity agreement = launch(RegisterAgreementActivity.class, intent);
        // The agreement text begins with its heading followed by a CRLF line break.
        assertTrue(text(agreement, R.id.register_agreement_text).startsWith("用户注册协议\r\n"));
    }

    // J8: forgotten password: the code, GetPwd (a new password by SMS), done → login with it
    @Test
    public void j8_findPassword() throws Exception {
        newUser("13900000801", "find801", "secret801", "1236");
        VerrificationCodeActivity v = fromLogin(R.id.log_text_fortgetpassword);
        // This number belongs to no user, so the code request fails.
        type(v, R.id.verrification_edit_account, "13900000809");
        click(v, R.id.verrification_line_sendcode);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        type(v, R.id.verrification_edit_account, "13900000801");
        click(v, R.id.verrification_line_sendcode);
        type(v, R.id.verrification_edit_code, backend.lastSmsCode("13900000801"));
        click(v, R.id.verrification_line_next);
        Intent done = shadowOf(v).getNextStartedActivity();
        assertEquals(FindPasswordActivity.class.getName(), done.getComponent().getClassName());
        // The new password is taken from the last SMS to this phone by stripping the text in front
        // of it.
        String password = backend.lastSms("13900000801").replace("new password ", "");

        FindPasswordActivity find = launch(FindPasswordActivity.class, done);
        click(find, R.id.find_password_line_complete);
        Intent login = shadowOf(find).getNextStartedActivity();
        assertEquals("restart", login.getStringExtra("whereFrom"));
        // assertEquals on the whole flags value means no flag other than these two may be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(find.isFinishing());
        LogInActivity again = launch(LogInActivity.class, login);
        type(again, R.id.log_edit_account, "find801");
        type(again, R.id.log_edit_password, password);
        click(again, R.id.log_linear_log_in);
        // Logging in with the password from the SMS succeeds and reaches the introduction screen.
        assertEquals(VideoIntroduceActivity.class.getName(), next());
    }

    // J9: change the gesture: the login password is checked, a new pattern drawn twice, SetGesture
    @Test
    public void j9_changeGesture() throws Exception {
        signedIn("13900000901", "gest901", "secret901", "1236");
        // The change-gesture row on the "my" tab opens the reset screen.
        ResetGesturePasswordActivity reset = MyTabJobsTest.open(MyTabJobsTest.myTab(), R.id.ll_change_gesture_password);
        // "secret900" is not the account password "secret901", so the check fails.
        type(reset, R.id.activity_reset_gesture_edit, "secret900");
        click(reset, R.id.activity_reset_gesture_next);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.activity_reset_gesture_edit, "secret901");
        click(reset, R.id.activity_reset_gesture_next);
        assertTrue(reset.isFinishing());
        Intent create = shadowOf(reset).getNextStartedActivity();
        assertEquals("reset", create.getStringExtra("whereFrom"));

        CreateGesturePasswordActivity gesture = launch(CreateGesturePasswordActivity.class, create);
        draw(gesture, R.id.gesturepwd_create_lockview, "2589");
        // A second draw that differs from the first shows the mismatch message.
        draw(gesture, R.id.gesturepwd_create_lockview, "1478");
        assertEquals("与上次绘制不一致，请重新绘制", text(gesture, R.id.gesturepwd_create_text));
        // After a mismatch, the pattern must be drawn twice again, so the screen is back at its
        // first step.
        draw(gesture, R.id.gesturepwd_create_lockview, "2589");
        draw(gesture, R.id.gesturepwd_create_lockview, "2589");
        assertTrue(gesture.isFinishing());
        assertEquals("2589", user("gest901").gesture);
        assertEquals("2589", prefs().getString("gesture", null));
        // The new pattern is stored in the backend record, in the preferences and in the App
        // instance.
        assertEquals("2589", App.getInstance().getGesture());
    }

    /** The phone check screen as the login screen's link (register or forgot password) opens it. */
    private static VerrificationCodeActivity fromLogin(int link) {
        LogInActivity login = launch(LogInActivity.class, extras(LogInActivity.class, "whereFrom", "load"));
        click(login, link);
        // The checking screen is launched from the intent the login screen started, so the extras
        // the link sets come with it.
        return launch(VerrificationCodeActivity.class, shadowOf(login).getNextStartedActivity());
    }

    /** The account form as the phone check opens it once the SMS code is right (J5). */
    private static SettingPasswordActivity registerForm(String phone) {
        // This repeats the successful path of the register test, with the code the backend sent.
        VerrificationCodeActivity v = fromLogin(R.id.log_text_log);
        type(v, R.id.verrification_edit_account, phone);
        click(v, R.id.verrification_line_sendcode);
        type(v, R.id.verrification_edit_code, backend.lastSmsCode(phone));
        click(v, R.id.verrification_line_next);
        return launch(SettingPasswordActivity.class, shadowOf(v).getNextStartedActivity());
    }

    private static Store.User user(String account) {
        // The lookup holds the store's monitor, so it does not interleave with other code that
        // synchronizes on the same store.
        synchronized (backend.store) {
            return backend.store.findUser(account);
        }
    }
}
