/*
 * Once storage permission is granted, opens a system chooser for any openable file. Nothing is
 * done on denial, so the web callback gets no reply in that case.
 */
package com.dravozo.aike.activity

import android.content.Intent

class FilePermissionCallback(private val owner: PhotoOrAlbumMenuClickListener): (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) {
            // Stored on the presenter before launching, because the chooser's result comes back
            // later under REQUEST_ATTACHMENT and not through this method.
            owner.presenter.attachmentCallback = owner.callback
            Intent(Intent.ACTION_GET_CONTENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                owner.activity.startActivityForResult(Intent.createChooser(this, "File Browser"), MainActivity.REQUEST_ATTACHMENT)
            }
        }
    }
}
