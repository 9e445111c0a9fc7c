/*
 * Builds alert dialogs. showMessageDialog shows a title, a message and an EditText holding a body
 * text, and closes when its OK button is pressed. createStyledDialog wraps builder.create() and
 * adjusts the negative button's side margins each time the dialog is shown.
 */
package com.calnerel.main

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class DialogHelper {
    companion object {

        fun showMessageDialog(title: String?, msg: String, body: String, context: Context) {
            val builder = AlertDialog.Builder(context)
            val text = EditText(context)
            builder.setTitle(title).setMessage(msg).setPositiveButton("OK", null)
            // 创建AlertDialog
            val dialog: AlertDialog = createStyledDialog(builder)
            text.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
            )
            dialog.setView(text)
            text.setText(body)
            dialog.show()

            // 找到positive按钮，并设置监听器
            val button: Button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener(DismissOnClickListener(dialog))
        }

        private fun applyButtonMargins(di: DialogInterface) {
            // The cast needs an AlertDialog, and the negative button's layout params must be
            // LinearLayout.LayoutParams.
            val alertDialog = di as AlertDialog
            val negativeButton: Button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            val params =
                negativeButton.layoutParams as LinearLayout.LayoutParams
            val marginDp = 30
            val marginPx: Int = marginDp

            // Both side margins get marginPx, which equals marginDp, 30.
            params.leftMargin = marginPx
            params.rightMargin = marginPx
            negativeButton.setLayoutParams(params)
        }

        // 创建AlertDialog并应用样式
        fun createStyledDialog(builder: AlertDialog.Builder): AlertDialog {
            val dialog = builder.create()
            // The listener fires each time the dialog is shown, so the margins are applied only
            // once the buttons exist.
            dialog.setOnShowListener { di ->
                applyButtonMargins(
                    di
                )
            } // 监听对话框显示事件以应用边距
            return dialog
        }

        class DismissOnClickListener(private val dialog: AlertDialog) :
            View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        }
    }
}
