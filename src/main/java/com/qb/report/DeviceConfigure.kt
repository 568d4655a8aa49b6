package com.qb.report

import d0.AppDataStore
import java.util.UUID

object DeviceConfigure {

    private const val QID_KEY = "QID"

    /** This install's device id, made once and kept. */
    @JvmStatic
    fun getQID(): String {
        AppDataStore.mmkv?.d(QID_KEY)?.let { return it }
        val qid = UUID.randomUUID().toString().replace("-", "")
        AppDataStore.put(QID_KEY, qid)
        return qid
    }
}
