/*
 * Plays a short vibration pulse at most once per 100 ms. It uses VibrationEffect on API 26 and
 * above and the duration-only call below that.
 */
package app.tagedit.controller

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibrationHelper(context: Context) {

    private val vibrator: Vibrator? = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    private val oneShotEffectLazy: Lazy<VibrationEffect?> = lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect.createOneShot(30, 50)
        } else {
            null
        }
    }
    /**
     * Starts at construction time, so calls within the first 100 ms are ignored.
     */
    private var lastVibrateTime = System.currentTimeMillis()

    private val oneShotEffect by oneShotEffectLazy


    fun vibrate() {
        vibrator?.apply {
            if (hasVibrator()) {
                val curTime = System.currentTimeMillis()
                if (curTime >= lastVibrateTime + 100) {
                    // Any running vibration stops before the new pulse.
                    cancel()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrate(oneShotEffect)
                    } else {
                        vibrate(30)
                    }
                    lastVibrateTime = System.currentTimeMillis()
                }
            }
        }
    }
}
