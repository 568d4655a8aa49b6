package com.qb.camera.module.home.model.bean

data class UserEntity(
    var phone: String? = null,
    var token: String? = null,
    var vip: Boolean = false,
    /** Membership end, "yyyy-MM-dd HH:mm:ss". */
    var endDateTime: String? = null,
    var showRefundBtn: Boolean = false,
    /** Uses so far per feature code. */
    var counter: MutableMap<String, Int>? = null,
)
