/*
 * Copies four values of a pjsua2 CallSetting (audio count, video count, flag and keyframe method)
 * into boxed fields that callers can read and overwrite.
 */
package com.dravozo.aike.sip;

import org.pjsip.pjsua2.CallSetting;

public class CallInfoSettingEntity {

    private Long videoCount;

    private Long regKeyframeMethod;

    private Long flag;

    private Long audioCount;

    /**
     * The constructor never sets this field, so it stays null unless setEmpty is called.
     */
    private Boolean empty;

    /**
     * callSetting must be non-null, because each line reads from it.
     */
    public CallInfoSettingEntity (CallSetting callSetting) {
        this.setAudioCount(callSetting.getAudioCount());
        this.setVideoCount(callSetting.getVideoCount());
        this.setFlag(callSetting.getFlag());
        // The source getter is named getReqKeyframeMethod, while this field and its accessors use
        // regKeyframeMethod.
        this.setRegKeyframeMethod(callSetting.getReqKeyframeMethod());
    }

    public Long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(Long videoCount) {
        this.videoCount = videoCount;
    }

    public Long getRegKeyframeMethod() {
        return regKeyframeMethod;
    }

    public void setRegKeyframeMethod(Long regKeyframeMethod) {
        this.regKeyframeMethod = regKeyframeMethod;
    }

    public Long getFlag() {
        return flag;
    }

    public void setFlag(Long flag) {
        this.flag = flag;
    }

    public Long getAudioCount() {
        return audioCount;
    }

    public void setAudioCount(Long audioCount) {
        this.audioCount = audioCount;
    }

    public Boolean getEmpty() {
        return empty;
    }

    public void setEmpty(Boolean empty) {
        this.empty = empty;
    }

}
