/*
 * Keeps at most one process-wide callback; setting replaces the previous one, and invoking with
 * none set does nothing.
 */
package com.quavafen.stepaward.business.web

object CallbackHolder {
    private var callback: (() -> Unit)? = null

    fun setCallback(callback: () -> Unit) {
        this.callback = callback
    }

    fun clearCallback() {
        this.callback = null
    }

    fun invokeCallback() {
        this.callback?.invoke()
    }
}
