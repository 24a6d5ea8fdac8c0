/*
 * Robolectric tests of fingerprint flows started through CertificateCenter. The shadow
 * FingerprintManager plays the sensor, the dialog looked up by tag shows the tips, and a recording
 * listener collects success and fail in order. Before each test the center is set to key user1,
 * with hardware present and one enrolled fingerprint.
 */
package com.landatix.dhappunlockplugin.certify

import android.hardware.fingerprint.FingerprintManager
import android.os.Looper
import android.view.View
import com.landatix.dhappunlockplugin.certify.ui.FingerIdentifyDialog
import com.landatix.dhappunlockplugin.certify.ui.VerifyActivity
import com.landatix.dhappunlockplugin.certify.util.CertificateCenter
import com.landatix.dhappunlockplugin.certify.util.CertifyConstance
import com.landatix.dhappunlockplugin.certify.util.FingerPrintResultListener
import com.talberel.pluginContainer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FingerprintUnlockTest {

    /**
     * A single instance from instance(); setUp initialises it for user1 before every test.
     */
    private val center = CertificateCenter.instance()
    private lateinit var reader: ShadowFingerprintManager
    /**
     * Callbacks are recorded as strings, so a test checks both their order and their count.
     */
    private val results = ArrayList<String>()
    private val listener = object : FingerPrintResultListener {
        override fun onSuccess() {
            results.add("success")
        }

        override fun onFail() {
            results.add("fail")
        }
    }

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        center.init(app, "user1")
        // The shadow lets each test decide whether the next scan matches.
        reader = Shadow.extract(app.getSystemService(FingerprintManager::class.java))
        reader.setIsHardwareDetected(true)
        // One enrolled print, so the flows open the dialog. A later step sets zero to reach the
        // no-print path.
        reader.setDefaultFingerprints(1)
    }

    private fun tipOf(dialog: FingerIdentifyDialog) = dialog.tipTv.text.toString()

    @Test
    fun setPrintFinger_matched_turnsFingerprintOn() {
        val host = hostActivity()
        center.startSetPrintFinger(host, true, listener)
        // Runs pending main-thread work so the dialog's fragment transaction is committed before
        // the lookup.
        idleMain()
        val dialog = host.supportFragmentManager.findFragmentByTag("FingerIdentifyDialog") as FingerIdentifyDialog

        // One match completes setup: success tip, a single success callback, the fingerprint
        // switch on, and first login cleared.
        reader.authenticationSucceeds()

        assertEquals(host.getString(R.string.finger_success), tipOf(dialog))
        assertEquals(listOf("success"), results)
        assertTrue(center.isFingerIdentifyOpen())
        assertFalse(center.isFirstLogin())
    }

    @Test
    fun certifyPrintFinger_triesUsedUp_fails_noPrintToasts() {
        val host = hostActivity()
        center.startCertifyPrintFinger(host, listener)
        idleMain()
        val dialog = host.supportFragmentManager.findFragmentByTag("FingerIdentifyDialog") as FingerIdentifyDialog
        // Four misses leave one try, shown as "1", so this flow allows five tries.
        repeat(4) { reader.authenticationFails() }
        assertEquals(host.getString(R.string.finger_fail, "1"), tipOf(dialog))
        // No callback fires while tries remain.
        assertTrue(results.isEmpty())

        // The fifth miss uses up the tries: the tip changes, one fail is reported, and the switch
        // stays off.
        reader.authenticationFails()
        assertEquals(host.getString(R.string.finger_fail_all_tip), tipOf(dialog))
        assertEquals(listOf("fail"), results)
        assertFalse(center.isFingerIdentifyOpen())

        // With no enrolled print, a new certify shows a toast and adds no callback, so results
        // still holds only the earlier fail.
        reader.setDefaultFingerprints(0)
        center.startCertifyPrintFinger(host, listener)
        assertEquals(host.getString(R.string.finger_not_register2), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("fail"), results)
    }

    @Test
    fun commonVerify_printNotMatchedThenMatched_succeedsAfterASecond() {
        // A stored gesture with fingerprint on makes the verify screen show the gesture grid and
        // the other-way entry, and open the fingerprint dialog.
        center.setGesturePswd("0125")
        center.switchFingerIdentify(true)
        val activity = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        idleMain()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.patterncheck).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.verify_other_way).visibility)
        val dialog = activity.supportFragmentManager.findFragmentByTag("FingerIdentifyDialog") as FingerIdentifyDialog

        reader.authenticationFails()
        // The first miss leaves 4, matching the five tries above.
        assertEquals(activity.getString(R.string.finger_fail, "4"), tipOf(dialog))
        // After the miss, the dialog shows the gesture entry.
        assertEquals(View.VISIBLE, dialog.requireView().findViewById<View>(R.id.finger_dialog_gesture).visibility)

        reader.authenticationSucceeds()
        assertEquals(activity.getString(R.string.finger_check_success), tipOf(dialog))
        // A match does not finish at once. The activity finishes only after the main looper
        // advances one second, with RESULT_CERTIFY_SUCCESS.
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(activity.isFinishing)
        assertEquals(CertifyConstance.RESULT_CERTIFY_SUCCESS, shadowOf(activity).resultCode)
    }
}
