// Stand-in for com.yanzhenjie.album.Action (album 2.1.3 needs the old support libraries, not
// served): the picker's result/cancel callback.
package com.yanzhenjie.album;

public interface Action<T> {
    void onAction(T result);
}
