// Stand-in for UMeng share's platform list (UMeng share is not served): the platforms the app configures.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN
}
