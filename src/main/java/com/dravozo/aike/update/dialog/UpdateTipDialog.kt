/*
 * Shows an app-update prompt as a dialog fragment that can't be closed with the back key or by
 * touching outside it. The caller fills version, description, title, icon URL, force flag and
 * listener through the setters before showing it, because onCreateDialog reads those fields once
 * to build the view. The icon is downloaded in a coroutine and put into the view on the main
 * thread. Button clicks go to the listener as true or false, and after the user accepts,
 * setProcess replaces the button row with a progress bar.
 */
package com.dravozo.aike.update.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.dravozo.aike.R
import com.orhanobut.logger.Logger
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class UpdateTipDialog : AllowingStateLossDialogFragment(), View.OnClickListener {
    private var mListener: ((isDownLoadNow: Boolean) -> Unit)? = null

    private var version: String? = ""
    private var desc: String? = ""
    private var title: String? = ""
    private var icon: String? = ""
    private var force = false

    private var progressBar_horizontal: ProgressBar? = null
    private var ll_button_wrap: LinearLayout? = null
    private var tv_progress_tip: TextView? = null
    private var v_line_horizontal: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept across a rotation, so texts, force and listener stay with the dialog. A dialog
        // restored into a new process has none of them; the update check of that process shows
        // a new one.
        retainInstance = true
        // A recreated dialog whose listener is null has lost its fields, so it closes itself
        // rather than show a prompt whose choice would go nowhere.
        if (savedInstanceState != null && mListener == null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, R.style.dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update_app)
        dialog.setCanceledOnTouchOutside(false)
        // Together with the back-key listener below, this makes the buttons the only way to close
        // the dialog.
        dialog.setCancelable(false)

        initView(dialog)
        initEvent(dialog)
        // Consume the back key so the dialog can't be dismissed with it
        dialog.setOnKeyListener { _, keyCode, event ->
            when(keyCode){
                KeyEvent.KEYCODE_BACK -> {
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }

        return dialog
    }

    private fun initView(dialog: Dialog) {
        this.progressBar_horizontal = dialog.findViewById<ProgressBar>(R.id.progressBar_horizontal)
        this.ll_button_wrap = dialog.findViewById<LinearLayout>(R.id.ll_button_wrap)
        this.tv_progress_tip = dialog.findViewById<TextView>(R.id.tv_progress_tip)
        this.v_line_horizontal = dialog.findViewById<View>(R.id.v_line_horizontal)
        // A null or empty value leaves the layout's own text in place, so a caller only needs the
        // setters for values the update provides.
        if (!TextUtils.isEmpty(version)) {
            dialog.findViewById<TextView>(R.id.tv_version).text = version
        }
        if (!TextUtils.isEmpty(desc)) {
            dialog.findViewById<TextView>(R.id.tv_desc).text = desc
        }
        if (!TextUtils.isEmpty(title)) {
            dialog.findViewById<TextView>(R.id.tv_title).text = title
        }
        // With force set, the decline button and its divider are hidden, leaving the update button
        // as the only choice.
        if (force) {
            dialog.findViewById<TextView>(R.id.tv_no_update).visibility = View.GONE
            dialog.findViewById<View>(R.id.v_line).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(icon)) {
            context?.run {
                // launch in GlobalScope runs on Dispatchers.Default, so the network read stays off
                // the main thread. Views are only touched after switching back to
                // Dispatchers.Main.
                GlobalScope.launch {
                    try {
                        val thumb = getRemoteImage(URL(icon))
                        withContext(Dispatchers.Main) {
                            if (thumb != null) {
                                dialog.findViewById<ImageView>(R.id.img_icon).setImageBitmap(thumb)
                            } else {
                                dialog.findViewById<ImageView>(R.id.img_icon)
                                    .setImageResource(R.drawable.background_update_app)
                            }
                        }
                    } catch (e: Exception) {
                        // A bad URL or another exception only prints the stack trace and leaves
                        // the image view as the layout defined it.
                        e.printStackTrace()
                    }
                }
            }
        } else {
            dialog.findViewById<ImageView>(R.id.img_icon)
                .setImageDrawable(context?.getDrawable(R.drawable.background_update_app))
        }
    }

    @Throws(IOException::class)
    fun getRemoteImage(aURL: URL?): Bitmap? {
        var bis: BufferedInputStream? = null
        var `is`: InputStream? = null
        try {
            val conn = aURL!!.openConnection()
            conn.connect()
            `is` = conn.getInputStream()
            bis = BufferedInputStream(`is`)

            return BitmapFactory.decodeStream(bis)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            bis?.close()
            `is`?.close()
        }
    }

    private fun initEvent(dialog: Dialog) {
        // The description view gets a listener too, but onClick only passes its clicks to the
        // analytics tracker.
        dialog.findViewById<TextView>(R.id.tv_desc).setOnClickListener(this)
        dialog.findViewById<TextView>(R.id.tv_to_update).setOnClickListener(this)
        dialog.findViewById<TextView>(R.id.tv_no_update).setOnClickListener(this)
    }

    fun setListener(listener: ((isDownLoadNow: Boolean) -> Unit)) {
        mListener = listener
    }

    fun setVersion(version: String?) {
        this.version = version
    }

    fun setDesc(desc: String?) {
        this.desc = desc
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun force(force: Boolean) {
        this.force = force
    }

    fun setIcon(icon: String?) {
        this.icon = icon
    }

    /**
     * Accepting reports true and keeps the dialog open, so setProcess can show download progress
     * in it. Declining dismisses the dialog first and then reports false.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_to_update -> {
                mListener?.invoke(true)
            }
            R.id.tv_no_update -> {
                dismissAllowingStateLoss()
                mListener?.invoke(false)
            }
            else -> {
            }
        }
        // Every click, including one on the description, is reported to the analytics tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v)

    }

    /**
     * If the dialog's views aren't built yet, the references are null and nothing happens. The
     * progress value is posted to the bar's message queue.
     */
    fun setProcess(context: Context, process: Int) {
        Logger.e("updateApp: 设置进度" + process)
        this.progressBar_horizontal?.post { this.progressBar_horizontal!!.progress = process }
        // The switch from buttons to progress bar runs only once. For example, the first call with
        // 10 finds the row visible and swaps the views, while a later call with 20 finds it
        // INVISIBLE and returns after posting the value.
        if (this.ll_button_wrap != null && this.ll_button_wrap!!.visibility == View.INVISIBLE){
            return
        }
        this.progressBar_horizontal?.visibility = View.VISIBLE
        this.tv_progress_tip?.visibility = View.VISIBLE
        this.ll_button_wrap?.visibility = View.INVISIBLE
        this.v_line_horizontal?.visibility = View.INVISIBLE
    }
}
