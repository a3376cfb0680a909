/*
 * A DialogFragment that shows the image from an AppVersionData with confirm and cancel buttons.
 * Each button runs a constructor callback that receives the dialog, so closing it is up to the
 * caller. onViewCreated wires the buttons, loads the image with Glide and hides cancel when the
 * update is forced. onResume centres the window and sizes it, and makes the dialog non-cancelable.
 */
package com.dravozo.aike.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.dravozo.aike.R
import com.dravozo.aike.entity.AppVersionData
import com.dravozo.aike.utils.clickAntiShake

/**
 * Because every parameter has a default, a no-argument constructor exists for fragment recreation.
 * The defaults are empty data and callbacks that do nothing.
 */
class ImageDialog(private val data: AppVersionData = AppVersionData(),
                  private val mConfirmCallBack: (ImageDialog) -> Unit = {},
                  private val mCancelCallBack: (ImageDialog) -> Unit = {}) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the fragment manager (rotation, restored process) through the no-argument
        // constructor, the dialog has lost its data and callbacks, so it closes.
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_image_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.vTvConfirm).clickAntiShake {
            mConfirmCallBack.invoke(this@ImageDialog)
        }
        requireView().findViewById<TextView>(R.id.vTvCancel).clickAntiShake {
            mCancelCallBack.invoke(this)
        }
        // Glide.with(this) ties the request to the fragment's lifecycle. A failed load shows
        // bg_img_error.
        Glide.with(this)
                .load(data.imageUrl)
                .dontAnimate()
                .error(R.drawable.bg_img_error)
                .into(requireView().findViewById<ImageView>(R.id.vImgContent))

        // Both branches set visibility explicitly, so the result never depends on the layout's
        // defaults.
        if (data.forceUpdate) {
            requireView().findViewById<TextView>(R.id.vTvCancel).visibility = View.GONE
            requireView().findViewById<View>(R.id.vDl2).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.vTvCancel).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.vDl2).visibility = View.VISIBLE
        }

    }

    // Window settings are applied here because the dialog window exists by this point. They are
    // reapplied on every resume.
    override fun onResume() {
        super.onResume()
        val layoutParams = dialog?.window?.attributes
        layoutParams?.gravity = Gravity.CENTER
        dialog?.window?.attributes = layoutParams
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        // The width is 70% of the screen: a 1080-pixel-wide display gives 756 pixels. The height
        // wraps the content.
        dialog?.window?.setLayout((dm.widthPixels * 0.7).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCancelable(false)

    }

}
