package com.qb.camera.module.compose.ui

import com.qb.camera.module.home.model.bean.UserEntity

/** After the VIP-success dialog the repair goes on for the new member. */
class PaySuccessListener(private val user: UserEntity, private val activity: LzpxfPictureActivity) : () -> Unit {
    override fun invoke() {
        activity.checkPaymentState()
    }
}
