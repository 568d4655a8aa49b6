package app.login

/** Buttons of DialogUtils' dialogs; the dialog is already dismissed when these run. */
interface DialogClickListener {
    fun onCancel() {}
    fun onConfirm() {}
}
