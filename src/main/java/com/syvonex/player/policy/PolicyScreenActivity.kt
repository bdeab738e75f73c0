/*
 * Shows a privacy policy in a WebView and lets the user's choice decide whether a follow-up screen
 * opens. createIntent nests the next screen's intent as an extra, and onCreate reads it back.
 * Accepting records the policy as shown, starts that intent and closes this screen; declining just
 * closes it.
 */
package com.syvonex.player.policy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import butterknife.OnClick
import com.syvonex.player.R
import app.core.ResourceIds
import app.policy.PrivacyPolicyStore
import app.setup.DefaultAppConfig

class PolicyScreenActivity : AppCompatActivity() {
    private var nextScreenIntent: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy_screen)

        // The config key is handed straight to loadUrl, so it is treated as the policy's URL.
        DefaultAppConfig().key.let {
            findViewById<WebView>(ResourceIds.privacy_policy_view)!!.loadUrl(it)
        }
        findViewById<Button>(ResourceIds.decline)!!.setOnClickListener(this::onViewClicked)
        findViewById<Button>(ResourceIds.accept)!!.setOnClickListener(this::onViewClicked)
        // The extra name must match the one createIntent writes.
        nextScreenIntent = intent.getParcelableExtra("Intent")
    }

    @OnClick(R.id.decline, R.id.accept)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.accept -> {
                PrivacyPolicyStore.create(this).setPrivacyPolicyShown()
                startActivity(nextScreenIntent)
                finish()
            }
            R.id.decline -> finish()
        }
    }

    companion object {
        fun createIntent(context: Context, nextScreenIntent: Intent): Intent {
            return Intent(context, PolicyScreenActivity::class.java).apply {
                putExtra("Intent", nextScreenIntent)
            }
        }
    }
}
