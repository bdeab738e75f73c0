/*
 * Keeps the previous call state so each new state can be read as a transition. RINGING starts an
 * incoming call. IDLE right after RINGING is a missed call. IDLE after OFFHOOK ends the call only
 * if it began as incoming. Subclasses supply the three callbacks; number and callStart carry the
 * ringing call's data to the later callbacks.
 */
package utils

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import java.util.Date

/**
 * Turns phone call state changes into incoming-call started / ended and missed-call callbacks,
 * with the caller's number and the call times.
 */
abstract class PhoneCallListener : PhoneStateListener() {

    private var lastState = TelephonyManager.CALL_STATE_IDLE
    private var incoming = false
    private var callStart = Date()
    private var number = ""

    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        // A repeated notification of the same state is ignored, so each callback fires once per
        // transition.
        if (state == lastState) {
            return
        }
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                incoming = true
                callStart = Date()
                // A null number is stored as an empty string, so callbacks never receive null.
                number = phoneNumber ?: ""
                onIncomingCallStarted(number, callStart)
            }
            // RINGING to OFFHOOK means the call was answered. That keeps incoming true and the
            // ring time as the start.
            TelephonyManager.CALL_STATE_OFFHOOK -> if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                // An outgoing call: nothing is reported for it.
                incoming = false
                callStart = Date()
            }
            // Example: RINGING then IDLE reports a missed call. RINGING, OFFHOOK, IDLE reports an
            // ended call whose start is the ring time.
            TelephonyManager.CALL_STATE_IDLE -> if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                onMissedCall(number, callStart)
            } else if (incoming) {
                onIncomingCallEnded(number, callStart, Date())
            }
        }
        // The state is updated only after the branches, so they compare against the previous
        // state.
        lastState = state
    }

    abstract fun onIncomingCallStarted(number: String, start: Date)

    abstract fun onIncomingCallEnded(number: String, start: Date, end: Date)

    abstract fun onMissedCall(number: String, start: Date)
}
