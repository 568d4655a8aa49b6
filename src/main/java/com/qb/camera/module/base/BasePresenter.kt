package com.qb.camera.module.base

open class BasePresenter<V : BaseView> {

    /** The screen this presenter reports to; null once detached, so late results are dropped. */
    var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }
}
