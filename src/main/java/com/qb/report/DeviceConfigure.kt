package com.qb.report

import d0.AppDataStore
import java.util.UUID

object DeviceConfigure {

    private const val QID_KEY = "QID"

    /** The device's OAID becomes its id, unless one was already handed out. */
    @JvmStatic
    fun useOaid(oaid: String) {
        if (AppDataStore.mmkv?.d(QID_KEY) == null) AppDataStore.put(QID_KEY, oaid)
    }

    /** This install's device id: its OAID when known in time, else made once; kept. */
    @JvmStatic
    fun getQID(): String {
        AppDataStore.mmkv?.d(QID_KEY)?.let { return it }
        val qid = UUID.randomUUID().toString().replace("-", "")
        AppDataStore.put(QID_KEY, qid)
        return qid
    }
}
