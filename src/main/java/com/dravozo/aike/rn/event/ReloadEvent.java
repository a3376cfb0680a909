/*
 * An immutable EventBus message that carries the bundle path chosen for the reload.
 */
package com.dravozo.aike.rn.event;

/**
 * JS 要求重新加载 bundle（RNNative.reload 发出，RNActivity.reload 处理）
 */
public class ReloadEvent {
    private final String filePath;

    public ReloadEvent(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
