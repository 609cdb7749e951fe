package com.pridelio.academygo.flow.version

import android.os.Bundle
import com.pridelio.academygo.activity.core.DayNightActivity
import com.pridelio.academygo.helper.DialogHelper
import com.pridelio.academygo.model.VersionInfo

/**
 * Shows a version notice over the app and finishes when it is closed: the update dialog when an
 * update is offered or required, otherwise the "what's new" message.
 */
class VersionInfoActivity : DayNightActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val vi = intent.getSerializableExtra(EXTRA_VERSION_INFO) as? VersionInfo
        when {
            vi == null -> finish()
            vi.updateState != 0 -> DialogHelper.showUpdateAppDialog(this, vi)
            else -> DialogHelper.showWhatsNewDialog(this, null, vi.message)
        }
    }
}
