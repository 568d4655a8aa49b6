/*
 * Shows a subscription's renewal rules as a numbered list. Agree closes the dialog and runs
 * onAgree, while cancel only closes it.
 */
package com.qb.camera.module.home.ui

import android.app.Dialog
import android.widget.TextView
import com.shuyu.lpxja.R

/** The renewal rules of a subscription; agreeing goes on to the payment. */
class ChoosePayRuleDialog(
    activity: ChoosePayActivity,
    steps: List<String>?,
    private val onAgree: () -> Unit,
) : Dialog(activity, R.style.CommonDialog) {

    init {
        setContentView(R.layout.dialog_choose_pay_rule)
        // Numbering starts at 1, so ["a", "b"] becomes "1. a" and "2. b" on separate lines; a null
        // list gives empty text.
        findViewById<TextView>(R.id.ruleStepsTv).text =
            steps.orEmpty().mapIndexed { index, step -> "${index + 1}. $step" }.joinToString("\n")
        findViewById<TextView>(R.id.ruleAgreeTv).setOnClickListener {
            dismiss()
            onAgree()
        }
        findViewById<TextView>(R.id.ruleCancelTv).setOnClickListener { dismiss() }
    }
}
