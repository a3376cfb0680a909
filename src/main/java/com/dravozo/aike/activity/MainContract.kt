/*
 * Sets out how MainPresenter drives the H5 page. Its bridge handlers call these View methods for
 * navigation, the title bar, progress, camera and gallery uploads and permission screens, and read
 * context, activity and the title bar through the properties. Results that arrive later are
 * returned through the WVJBResponseCallback passed in, which the View must keep until it replies.
 */
package com.dravozo.aike.activity

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import android.widget.TextView
import com.dravozo.aike.entity.Item
import com.dravozo.aike.entity.UploadImageFromCamera
import com.dravozo.aike.widget.AKTitleBar
import com.dravozo.aike.widget.CustomWebView
import io.reactivex.disposables.Disposable
import java.io.File

/**
 * H5 主页面：MainPresenter 通过 View 操作页面（MainActivity；预加载的 WebView 由 AKApplication 充当）
 */
interface MainContract {

    interface View {
        fun webViewGoBack(needFinish: Boolean)
        fun appQuit()
        fun scan()
        fun setRightClick(iconClick: Boolean, type: String)
        fun fontSizeSelectBack(size: Int)
        fun setMenuClick(item: Item, callback: CustomWebView.WVJBResponseCallback?)
        //拍摄照片回调
        fun uploadImageFromCamera(callback: CustomWebView.WVJBResponseCallback?, bean: UploadImageFromCamera)
        //相册选择的照片
        fun gallerySelectBack(callback: CustomWebView.WVJBResponseCallback?, images: SparseArray<File>)
        fun changeIsCalling(isCall: Boolean)
        fun addDisposable(disposable: Disposable)
        fun showProgressDialog()
        fun dismissProgressDialog()
        fun showBtmPopup(): Boolean
        fun webViewfinish()
        fun wvOpenUrl(url: String)
        fun wvReload()
        fun progressDialogShowing(): Boolean
        fun requestSettingCanDrawOverlays()
        fun setPopupMessageCount(count: Int, view: TextView?)
        fun setTitleBarMsgCount(count: Int)
        val context: Context
        val activity: Activity
        /**
         * Nullable: setMenu returns without replying, and setTitle updates nothing, when there is
         * no title bar.
         */
        val titleView: AKTitleBar?
    }
}
