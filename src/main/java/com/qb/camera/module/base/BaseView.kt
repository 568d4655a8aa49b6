/*
 * The callbacks every screen implements for its loading and error states.
 */
package com.qb.camera.module.base

interface BaseView {
    fun showLoading()
    fun hideLoading()
    fun showError()
}
