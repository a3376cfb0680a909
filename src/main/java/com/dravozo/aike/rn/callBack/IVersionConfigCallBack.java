/*
 * Receives a fetched version config on success, or an error message on failure.
 */
package com.dravozo.aike.rn.callBack;

import com.dravozo.aike.rn.entity.RNVersionConfigInfo;

public interface IVersionConfigCallBack {

    void success(RNVersionConfigInfo versionConfigInfo);

    void fail(String msg);

}
