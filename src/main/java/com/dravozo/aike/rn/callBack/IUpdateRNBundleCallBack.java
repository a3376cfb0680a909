package com.dravozo.aike.rn.callBack;

import com.dravozo.aike.rn.entity.RNBundleJsonItem;

public interface IUpdateRNBundleCallBack {

    void noUpdate(String type, RNBundleJsonItem item);

    void success(String type, RNBundleJsonItem item);

    void fail(String type, String msg, RNBundleJsonItem item);

}
