/*
 * Pins the account centre's rules by calling its utilities directly. The form checks, ID checks
 * and curfew arithmetic run on fixed inputs. The play-time, saved-token and register-switch tests
 * launch the app through AppHarness, because those rules read its stored preferences or open its
 * login dialog. Each launching test closes the app in a finally block, and the register test also
 * resets the switch, so a failed assertion leaves no running app or changed switch behind.
 */
package com.zallato.center.utils;

import static com.yx.sanhai.AppHarness.idle;
import static com.yx.sanhai.AppHarness.latestDialog;
import static com.yx.sanhai.AppHarness.view;
import static com.yx.sanhai.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.yx.sanhai.AppHarness;
import com.zallato.center.Consts;
import com.zallato.center.dialog.MainDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

/**
 * The rules the account centre's jobs rest on: form and ID checks, play time and curfew, the
 * remembered token and the register switches.
 */
@RunWith(RobolectricTestRunner.class)
public class CentreRulesTest {

    /**
     * Each pair sits on a boundary: user names pass from 6 to 15 characters and passwords from 6
     * to 30. A mobile number needs 11 digits and a leading 1. An SMS code is refused at 3 or 7
     * characters or with a letter.
     */
    @Test
    public void formChecksFollowTheLengthsTheirToastsState() {
        assertFalse(FormVerifyUtils.checkUserName("abcde"));
        assertTrue(FormVerifyUtils.checkUserName("abcdef"));
        assertTrue(FormVerifyUtils.checkUserName("abcdefghijklmno"));
        assertFalse(FormVerifyUtils.checkUserName("abcdefghijklmnop"));
        assertFalse(FormVerifyUtils.checkPassword("12345"));
        assertTrue(FormVerifyUtils.checkPassword("123456"));
        assertTrue(FormVerifyUtils.checkPassword("123456789012345678901234567890"));
        assertFalse(FormVerifyUtils.checkPassword("1234567890123456789012345678901"));
        assertTrue(FormVerifyUtils.checkMobile("13900000003"));
        assertFalse(FormVerifyUtils.checkMobile("23900000003"));
        assertFalse(FormVerifyUtils.checkMobile("1390000000"));
        assertFalse(FormVerifyUtils.checkSmsCode("123"));
        assertTrue(FormVerifyUtils.checkSmsCode("1234"));
        assertFalse(FormVerifyUtils.checkSmsCode("1234567"));
        assertFalse(FormVerifyUtils.checkSmsCode("12a4"));
    }

    @Test
    public void anIdNumberNeedsItsCheckCharacterARealPastBirthDateAndEighteenCharacters() {
        // Valid and invalid cases differ only in their last character, so each failing one is
        // refused by the check character alone. A lower-case x is accepted like an upper-case X.
        assertTrue(IdcardNoValidateUtil.is18ByteIdCardComplex("110105199003071239"));
        assertTrue(IdcardNoValidateUtil.is18ByteIdCardComplex("11010519491231002X"));
        assertTrue(IdcardNoValidateUtil.is18ByteIdCardComplex("11010519491231002x"));
        assertFalse(IdcardNoValidateUtil.is18ByteIdCardComplex("110105199003071230"));
        assertFalse(IdcardNoValidateUtil.is18ByteIdCardComplex("110105194912310021"));
        // 30 February, with the check character right for the digits.
        assertFalse(IdcardNoValidateUtil.is18ByteIdCardComplex("110105199002301231"));
        assertFalse(IdcardNoValidateUtil.is18ByteIdCardComplex("110105209001011239"));
        // These two fail on length: one character short and one over.
        assertFalse(IdcardNoValidateUtil.is18ByteIdCardComplex("11010519900307123"));
        assertFalse(IdcardNoValidateUtil.is18ByteIdCardComplex("1101051990030712391"));
    }

    @Test
    public void theCurfewScopeIsZeroInsideAndTheMinutesUntilItOutside() {
        // The window 22:00 to 08:00 wraps midnight. Its start minute counts as inside and its end
        // minute as outside, so 07:59 gives 0 but 08:00 gives the 840 minutes left until 22:00.
        assertEquals(0, Utils.isCurrentInTimeScope(22, 0, 8, 0, at(22, 0)));
        assertEquals(0, Utils.isCurrentInTimeScope(22, 0, 8, 0, at(3, 0)));
        assertEquals(0, Utils.isCurrentInTimeScope(22, 0, 8, 0, at(7, 59)));
        assertEquals(14 * 60, Utils.isCurrentInTimeScope(22, 0, 8, 0, at(8, 0)));
        // Outside the window the result is the minutes to its next start: 21:00 gives 60 and 21:59
        // gives 1.
        assertEquals(60, Utils.isCurrentInTimeScope(22, 0, 8, 0, at(21, 0)));
        assertEquals(1, Utils.isCurrentInTimeScope(22, 0, 8, 0, at(21, 59)));
        // A window inside one day works the same way: 08:30 is 30 minutes before 09:00, and 17:00
        // is 960 minutes before the next day's 09:00.
        assertEquals(30, Utils.isCurrentInTimeScope(9, 0, 17, 0, at(8, 30)));
        assertEquals(16 * 60, Utils.isCurrentInTimeScope(9, 0, 17, 0, at(17, 0)));
    }

    @Test
    public void playTimeLeftIsTheDaysAllowanceLessTodaysMinutesCutAtTheCurfew() {
        AppHarness app = AppHarness.launch();
        try {
            // The day's allowance is 90 minutes, or 180 when the flag is true.
            assertEquals(90, Utils.getAllTime(false));
            assertEquals(180, Utils.getAllTime(true));
            // This comes from the real clock, so it caps each expected time left; inside the
            // curfew it is 0 and so is every expectation below.
            long untilCurfew = Utils.isCurrentInTimeScope(22, 0, 8, 0);
            Utils.saveAccumTime("kid", Utils.getDate(), "30");
            assertEquals("30", Utils.getAccumTimeByName("kid")[1]);
            // 30 minutes played today leaves 90 - 30 = 60 on a normal day and 180 - 30 = 150 with
            // the flag.
            assertEquals(Math.min(60, untilCurfew), Utils.getLastTimeByName("kid", false));
            assertEquals(Math.min(150, untilCurfew), Utils.getLastTimeByName("kid", true));
            // A record from another day is not added to: reading it back gives today's date with 0
            // minutes, so the full 90 are left.
            Utils.saveAccumTime("kid", "20000101", "50");
            assertEquals(Utils.getDate(), Utils.getAccumTimeByName("kid")[0]);
            assertEquals("0", Utils.getAccumTimeByName("kid")[1]);
            assertEquals(Math.min(90, untilCurfew), Utils.getLastTimeByName("kid", false));
        } finally {
            app.close();
        }
    }

    /**
     * LoginTask's -6 answer forgets the token only when no password is saved for the account.
     */
    @Test
    public void aRefusedTokenIsKeptWhileAPasswordIsSaved() {
        AppHarness app = AppHarness.launch();
        try {
            // The name list and token give the login dialog an account to sign in with
            // automatically; the server never issued this token.
            Utils.updateUserNameList("keeper01");
            Utils.saveUserToken("keeper01", "never-issued");
            // What a saved password looks like in Utils' store.
            app.activity.getSharedPreferences("zallato_center", Context.MODE_PRIVATE).edit()
                    .putString("pwd_keeper01", "secret99").commit();
            app.prompt("callLogin", "{}");
            idle();
            // Runs main-looper tasks posted up to three seconds ahead, so the automatic login can
            // finish before the test looks for the dialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            waitFor("the login dialog", () -> latestDialog() instanceof MainDialog);
            // The refusal leaves the token in place, and the saved password fills the dialog's
            // password field.
            assertEquals("never-issued", Utils.getTokenByUserName("keeper01"));
            assertEquals("secret99", ((TextView) view(latestDialog(), "pj_main_login_password")).getText().toString());
        } finally {
            app.close();
        }
    }

    @Test
    public void theRegisterSwitchesDecideWhatTheLoginDialogOffers() {
        AppHarness app = AppHarness.launch();
        try {
            // Waits until the update check has set Consts.paomadengtext, so the check has finished
            // before the switch is changed.
            waitFor("the update check", () -> Consts.paomadengtext != null);
            // Switch "2" alone leaves only guest registration: the phone entry is hidden and the
            // register title reads 游客注册.
            Utils.setRegisterSwitch("2");
            app.prompt("callLogin", "{}");
            idle();
            Dialog guestOnly = latestDialog();
            assertTrue("the phone dialog opened", guestOnly instanceof MainDialog);
            assertEquals(View.GONE, view(guestOnly, "pj_main_dialog_phone").getVisibility());
            assertEquals("游客注册", ((TextView) view(guestOnly, "pj_main_title_regist")).getText().toString());

            // With no switch at all, a freshly built dialog hides both the register title and the
            // bottom bar.
            Utils.setRegisterSwitch("");
            Dialog none = new MainDialog(app.activity, null);
            assertEquals(View.GONE, view(none, "pj_main_title_regist").getVisibility());
            assertEquals(View.GONE, view(none, "ss_rel_bottom").getVisibility());
        } finally {
            // Restores the switch value that the other tests expect.
            Utils.setRegisterSwitch("1,2,3");
            app.close();
        }
    }

    /**
     * Returns the current day with the hour and minute replaced; seconds and milliseconds keep the
     * clock's values.
     */
    private static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar;
    }
}
