/*
 * Receives the outcome of a bundle update: no update, success, or failure with a message, each
 * with path and item.
 */
package com.dravozo.aike.rn.callBack;

import com.dravozo.aike.rn.entity.RNBundleJsonItem;

public interface IUpdateRNBundleCallBack {

    void noUpdate(String filePath, RNBundleJsonItem item);

    void success(String filePath, RNBundleJsonItem item);

    void fail(String filePath, String msg, RNBundleJsonItem item);

}
