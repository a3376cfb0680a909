/*
 * Backs a ViewPager that shows one zoomable photo per URL: each page is a PhotoView, loaded by
 * Glide and centred inside a LinearLayout. Long-pressing a photo opens an action sheet whose
 * single save item downloads that page's original image and copies it into a photos folder on
 * external storage. The wrapper layout returned by instantiateItem is the page key, and both
 * isViewFromObject and destroyItem rely on it. Saving downloads on an IO thread, then copies the
 * file, asks the media scanner to index it and shows a toast on the main thread.
 */
package com.dravozo.aike.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import com.dravozo.aike.R
import com.dravozo.aike.listener.OnSheetItemClickListener
import com.dravozo.aike.utils.FileUtils
import com.dravozo.aike.utils.toast
import com.dravozo.aike.widget.ActionSheetDialog
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File

class PreviewPhotosAdapter(val urls:List<String>): PagerAdapter() {

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by instantiateItem is the page view itself, so the two are compared
        // directly.
        return view == `object`
    }

    @SuppressLint("CheckResult")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The wrapper centres the photo inside the page.
        val linearLayout = LinearLayout(container.context)
        linearLayout.gravity = Gravity.CENTER
        val photoView = PhotoView(container.context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT)
        // A placeholder shows while loading, and the error drawable replaces it if loading fails.
        Glide.with(container.context)
                .load(urls[position])
                .placeholder(R.drawable.bg_img_placeholder)
                .error(R.drawable.bg_img_error)
                .listener(object : RequestListener<Drawable>{
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        Logger.e("${urls[position]} onLoadFailed")
                        // Returning false lets Glide carry on with its default handling, so the
                        // error drawable is still shown.
                        return false
                    }

                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        Logger.i("${urls[position]} onResourceReady")
                        // Returning false lets Glide put the drawable into the PhotoView as usual.
                        return false
                    }
                })
                .into(photoView)
        photoView.layoutParams = layoutParams
        photoView.setOnLongClickListener {
            val actionSheetDialog = ActionSheetDialog(container.context)
                    .builder()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
            actionSheetDialog.addSheetItem("保存",object :OnSheetItemClickListener{
                override fun onClick(which: Int) {
                    // The position captured from instantiateItem picks this page's URL, not the
                    // page currently on screen.
                    savePicture(urls[position],container.context)
                }
            })
            actionSheetDialog.show()
            // Returning true consumes the long press, so no normal click follows it.
            return@setOnLongClickListener true
        }
        linearLayout.addView(photoView)
        // The page must be added to the container here, since the pager expects instantiateItem to
        // attach its own view.
        container.addView(linearLayout)
        return linearLayout
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because instantiateItem always returns the LinearLayout.
        container.removeView(`object` as View)
    }

    /**
     * Equals urls.size in both branches; an empty list gives 0 pages.
     */
    override fun getCount(): Int = if (urls.isNotEmpty()) urls.size else 0

    /**
     * Downloads the image behind url at full size through Glide, then copies it into external
     * storage.
     */
    fun savePicture(url:String,context: Context){
        Observable
                .create<File> {
                    // get() blocks until the download finishes, which is why the work is
                    // subscribed on the IO scheduler; an exception here reaches the error handler.
                    val file = Glide.with(context)
                            .load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                    it.onNext(file)
                    it.onComplete()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {file ->
                            val imageSaveDir = File(Environment.getExternalStorageDirectory(),"/photos")
                            if (!imageSaveDir.exists()){
                                // mkdirs also creates any missing parent folders.
                                imageSaveDir.mkdirs()
                            }
                            // A millisecond timestamp prefix, as in <millis>_aike_photo.jpg, keeps
                            // repeated saves from overwriting each other.
                            val imageFile = File(imageSaveDir, "${System.currentTimeMillis()}_aike_photo.jpg")
                            FileUtils.getInstance().copy(file, imageFile)
                            // The scan broadcast makes the new file visible to gallery apps.
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = Uri.fromFile(imageFile)
                            context.sendBroadcast(intent)
                            toast("图片已保存")
                        },
                        {
                            // A failed download is logged with its message, and the user gets a
                            // toast.
                            Logger.e("图片保存失败 e:${it.message}")
                            toast("图片保存失败")
                        }
                )
    }
}
