/*
 * Robolectric tests of gesture setting and verifying through CertificateCenter. The helpers ask
 * the center to start a screen from a host activity, take the intent it started for result, and
 * build that activity from it. Patterns are then drawn with touch events through drawPattern, and
 * tipOf reads the tip above the grid. The tests check result codes and returned passwords, the
 * stored gesture, the lock and fingerprint switches, and that stored values are kept separately
 * per key.
 */
package com.landatix.dhappunlockplugin.certify

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.landatix.dhappunlockplugin.certify.ui.GestureSettingActivity
import com.landatix.dhappunlockplugin.certify.ui.VerifyActivity
import com.landatix.dhappunlockplugin.certify.util.CertificateCenter
import com.landatix.dhappunlockplugin.certify.util.CertifyConstance
import com.talberel.pluginContainer.R
import com.talberel.ui.dialog.CommonDialog
import com.velvara.lock.gesture.patternsetcheck.PatternCheckView
import com.velvara.lock.gesture.patternsetcheck.PatternSetView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GestureUnlockTest {

    private val center = CertificateCenter.instance()

    @Before
    fun setUp() {
        // Every test starts under key user1.
        center.init(RuntimeEnvironment.getApplication(), "user1")
    }

    /**
     * showSkip decides what the right title does: skip when true, reset when false. The request
     * code 7 must come back on the started intent.
     */
    private fun startSetting(showSkip: Boolean): GestureSettingActivity {
        val host = hostActivity()
        center.startSetGesture(host, 7, showSkip)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // The activity is built from the started intent, so its extras reach it.
        return Robolectric.buildActivity(GestureSettingActivity::class.java, started.intent).setup().get()
    }

    private fun startVerify(gestureOnly: Boolean): VerifyActivity {
        val host = hostActivity()
        // Chooses gesture-only certify or general certify; both use request code 9.
        if (gestureOnly) center.startCertifyGesture(host, 9) else center.startCertify(host, 9)
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(VerifyActivity::class.java, intent).setup().get()
    }

    @Test
    fun setGesture_drawnTwice_isStoredAndReturned() {
        val activity = startSetting(true)
        // With skip shown, the right title reads skip and the separate reset link is visible.
        assertEquals(activity.getString(R.string.uc_skip),
            activity.findViewById<TextView>(R.id.title_text_right).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.uc_tv_pattern_reset).visibility)
        val setView = activity.findViewById<PatternSetView>(R.id.patternsettingview)

        // The first drawing is only remembered, so the screen stays open.
        drawPattern(setView, 0, 1, 2, 5)
        assertFalse(activity.isFinishing)
        // A matching second drawing ends the screen. The password is the cells' digit string,
        // 0,1,2,5 → "0125", and it is also stored in the center.
        drawPattern(setView, 0, 1, 2, 5)

        assertTrue(activity.isFinishing)
        assertEquals(CertifyConstance.RESULT_PASSWORD_RESULT_CODE, shadowOf(activity).resultCode)
        assertEquals("0125", shadowOf(activity).resultIntent.getStringExtra(CertifyConstance.KEY_PASSWORD))
        assertEquals("0125", center.getGesturePswd())
        // A stored gesture makes needCertify true.
        assertTrue(center.needCertify())
    }

    @Test
    fun setGesture_tooShortOrMismatch_asksAgain_resetRestarts_skipEndsWithoutPassword() {
        val activity = startSetting(false)
        // Without skip, the separate reset link is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.uc_tv_pattern_reset).visibility)
        val setView = activity.findViewById<PatternSetView>(R.id.patternsettingview)

        // Two cells are fewer than the minimum of four, and the tip is formatted with 4.
        drawPattern(setView, 0, 1)
        assertEquals(activity.getString(R.string.uc_pattern_too_short, 4), tipOf(setView))
        drawPattern(setView, 0, 1, 2, 5)
        // A valid first drawing followed by a different one gives the mismatch tip; nothing is
        // stored and the lock stays off.
        drawPattern(setView, 3, 4, 5, 8)
        assertEquals(activity.getString(R.string.uc_pattern_mismatch), tipOf(setView))
        assertFalse(activity.isFinishing)
        assertFalse(center.isGestureLockOpen())

        // the right title is Reset here: it forgets the first drawing
        activity.findViewById<TextView>(R.id.title_text_right).performClick()
        // After the reset the flow starts again from the first step, so two matching 3,4,5,8
        // drawings return "3458".
        drawPattern(setView, 3, 4, 5, 8)
        drawPattern(setView, 3, 4, 5, 8)
        assertEquals("3458", shadowOf(activity).resultIntent.getStringExtra(CertifyConstance.KEY_PASSWORD))

        // A fresh screen with skip: tapping the right title finishes with the password result code
        // but with no result intent.
        val skipping = startSetting(true)
        skipping.findViewById<TextView>(R.id.title_text_right).performClick()
        assertTrue(skipping.isFinishing)
        assertEquals(CertifyConstance.RESULT_PASSWORD_RESULT_CODE, shadowOf(skipping).resultCode)
        assertNull(shadowOf(skipping).resultIntent)
    }

    @Test
    fun certifyGesture_rightPattern_succeeds() {
        center.setGesturePswd("0125")
        val activity = startVerify(true)

        // The right pattern finishes the screen at once with RESULT_CERTIFY_SUCCESS.
        drawPattern(activity.findViewById(R.id.patterncheck), 0, 1, 2, 5)

        assertTrue(activity.isFinishing)
        assertEquals(CertifyConstance.RESULT_CERTIFY_SUCCESS, shadowOf(activity).resultCode)
    }

    @Test
    fun certifyGesture_wrongUntilTriesRunOut_failsThroughDialog() {
        center.setGesturePswd("0125")
        val activity = startVerify(true)
        val checkView = activity.findViewById<PatternCheckView>(R.id.patterncheck)
        // Four wrong drawings ("345" ≠ "0125") leave one try, and no fragment is shown yet.
        repeat(PatternCheckView.MAX_TRY_TIMES - 1) { drawPattern(checkView, 3, 4, 5) }
        idleMain()
        assertEquals(activity.getString(R.string.uc_pattern_wrong, 1), tipOf(checkView))
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())

        // The last wrong try makes the activity show a CommonDialog tagged "failed dialog"; idling
        // commits it.
        drawPattern(checkView, 3, 4, 5)
        idleMain()
        val dialog = activity.supportFragmentManager.findFragmentByTag("failed dialog") as CommonDialog
        val view = dialog.requireView()
        assertEquals(activity.getString(R.string.uc_check_failed_title),
            view.findViewById<TextView>(R.id.common_dialog_title).text.toString())
        val button = view.findViewById<TextView>(R.id.common_dialog_positive)
        assertEquals(activity.getString(R.string.common_sure), button.text.toString())
        // Confirming the dialog finishes the activity with RESULT_CERTIFY_FAIL.
        button.performClick()

        assertTrue(activity.isFinishing)
        assertEquals(CertifyConstance.RESULT_CERTIFY_FAIL, shadowOf(activity).resultCode)
    }

    @Test
    fun commonVerify_nothingSet_swallowsBack_accountFails() {
        // With nothing stored, the gesture grid and the fingerprint row are hidden.
        val activity = startVerify(false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.patterncheck).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.finger_verify_ll).visibility)

        // A full back press (down, then up) does not close the screen.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertFalse(activity.isFinishing)

        // The account option ends verification with a fail result.
        activity.findViewById<View>(R.id.account_verify).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(CertifyConstance.RESULT_CERTIFY_FAIL, shadowOf(activity).resultCode)
    }

    @Test
    fun storedValues_arePerKey() {
        val app = RuntimeEnvironment.getApplication()
        // These values are written under user1.
        center.setGesturePswd("0125")
        center.switchFingerIdentify(true)
        center.switchFirstLogin(false)

        // Under user2 the defaults show: no certify needed and first login true.
        center.init(app, "user2")
        assertFalse(center.needCertify())
        assertTrue(center.isFirstLogin())

        center.init(app, "user1")
        // needCertify stays true after the gesture lock is closed, while the fingerprint switch
        // set above is still on.
        center.closeGestureLock()
        assertFalse(center.isGestureLockOpen())
        assertTrue(center.needCertify())
        // Clearing user1 resets its fingerprint switch and first-login flag.
        center.clearKeyRelatedInfo("user1")
        assertFalse(center.isFingerIdentifyOpen())
        assertTrue(center.isFirstLogin())
    }
}
