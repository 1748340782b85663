/*
 * Shows a dialog built in code with a cancel button followed by an OK button. Each button first
 * dismisses the dialog and then calls the matching method on the listener, if setOnActionListener
 * has supplied one.
 */
package com.quavafen.stepaward.base.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.Button
import android.widget.LinearLayout

/**
 * 申请权限前的询问弹窗：确认 / 取消
 */
class AskPermissionDialog(activity: Activity) : Dialog(activity) {

    interface OnActionListener {
        fun onConfirm()
        fun onCancel()
    }

    private var listener: OnActionListener? = null

    init {
        // The back key and taps outside cannot close it, so only the two buttons end it and the
        // listener always learns the choice.
        setCancelable(false)
        setContentView(LinearLayout(context).apply {
            addView(button(android.R.id.button2, android.R.string.cancel) { listener?.onCancel() })
            addView(button(android.R.id.button1, android.R.string.ok) { listener?.onConfirm() })
        })
    }

    /**
     * Uses the platform's standard button ids, so code can find each button by id.
     */
    private fun button(id: Int, text: Int, action: () -> Unit) = Button(context).apply {
        this.id = id
        setText(text)
        setOnClickListener {
            dismiss()
            action()
        }
    }

    fun setOnActionListener(listener: OnActionListener) {
        this.listener = listener
    }
}
