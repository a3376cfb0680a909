// Stand-in for UMeng share's mini-program media (UMeng share is not served): a web page with the mini
// program's id and path.
package com.umeng.socialize.media;

public class UMMin extends UMWeb {
    public String userName;
    public String path;

    public UMMin(String url) {
        super(url);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
