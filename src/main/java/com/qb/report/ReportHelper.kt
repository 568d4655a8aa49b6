package com.qb.report

import android.content.Context
import device.identifier.HeytapIdProvider
import device.identifier.IdentifierHelper
import device.identifier.VivoIdProvider

/** Finds the device's advertising id (OAID) through the vendors' services; run off the main thread. */
class ReportHelper(private val context: Context) {

    companion object {
        @JvmStatic
        fun process(helper: ReportHelper) {
            val providers = listOf(HeytapIdProvider(), VivoIdProvider.INSTANCE, IdentifierHelper.INSTANCE)
            val oaid = providers.firstNotNullOfOrNull { provider ->
                runCatching { provider.getIdentifier(helper.context) }.getOrNull()?.takeIf { it.isNotEmpty() }
            }
            if (oaid != null) DeviceConfigure.useOaid(oaid)
        }
    }
}
