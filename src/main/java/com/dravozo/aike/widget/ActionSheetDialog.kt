/*
 * Builds a bottom sheet through chained calls. builder must run first: it inflates the view and
 * creates dialog and txtCancel, which the setters and show depend on. addSheetItem only records a
 * name, a listener and a fixed colour. show rebuilds the option rows from that list and then shows
 * the dialog.
 */
package com.dravozo.aike.widget

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravozo.aike.R
import com.dravozo.aike.entity.SheetItem
import com.dravozo.aike.listener.OnSheetItemClickListener

/**
 * 底部弹出的选项菜单：若干选项加一个取消按钮，点选项回调其序号（从 1 开始）后关闭
 */
class ActionSheetDialog(private val context: Context) {

    /**
     * lateinit: calling setCancelable, setCanceledOnTouchOutside, setCancelTxtColor or show before
     * builder throws UninitializedPropertyAccessException.
     */
    private lateinit var dialog: Dialog
    private lateinit var lLayoutContent: LinearLayout
    private lateinit var txtCancel: TextView
    private val sheetItemList = ArrayList<SheetItem>()

    fun builder(): ActionSheetDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.view_action_sheet, null)
        lLayoutContent = view.findViewById(R.id.lLayout_content)
        txtCancel = view.findViewById(R.id.txt_cancel)
        // The lambda reads dialog only when tapped, so dialog can be assigned on the line after
        // this one.
        txtCancel.setOnClickListener { dialog.dismiss() }
        dialog = Dialog(context, R.style.ActionSheetDialogStyle)
        dialog.setContentView(view)
        dialog.window?.apply {
            // START or BOTTOM gravity with match-parent width pins the sheet to the bottom edge
            // across the full width.
            setGravity(Gravity.START or Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return this
    }

    fun setCancelable(cancel: Boolean): ActionSheetDialog {
        dialog.setCancelable(cancel)
        return this
    }

    fun setCanceledOnTouchOutside(cancel: Boolean): ActionSheetDialog {
        dialog.setCanceledOnTouchOutside(cancel)
        return this
    }

    fun setCancelTxtColor(color: Int): ActionSheetDialog {
        txtCancel.setTextColor(color)
        return this
    }

    fun addSheetItem(name: String, listener: OnSheetItemClickListener): ActionSheetDialog {
        // Every item gets the text_primary colour when it is added.
        sheetItemList.add(SheetItem(name, listener, ContextCompat.getColor(context, R.color.text_primary)))
        return this
    }

    fun show() {
        // Clearing first means a second show does not duplicate the rows.
        lLayoutContent.removeAllViews()
        sheetItemList.forEachIndexed { index, item ->
            val textView = LayoutInflater.from(context).inflate(R.layout.item_action_sheet, lLayoutContent, false) as TextView
            textView.text = item.name
            textView.setTextColor(item.color)
            textView.setOnClickListener {
                // Positions are 1-based, so the first item added reports 1 and the third reports
                // 3. The dialog closes after the listener returns.
                item.onItemClickListener.onClick(index + 1)
                dialog.dismiss()
            }
            lLayoutContent.addView(textView)
        }
        dialog.show()
    }
}
