/*
 * Copies each field of a pjsua2 CallInfo into a plain bean, one setter per field, and wraps the
 * call setting in a CallInfoSettingEntity. Strings and numbers are read once at construction, so
 * they do not follow later changes to the call. The two TimeVal fields hold whatever objects the
 * CallInfo getters return. All setters stay public, so any field can be overwritten after
 * construction.
 */
package com.dravozo.aike.sip;

import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.TimeVal;

public class CallInfoEntity {

    /**
     * Holds the TimeVal object returned by CallInfo; no copy is made here.
     */
    private TimeVal totalDuration;

    private int lastStatusCode;

    private int role;

    private String localUri;

    private String remoteContact;

    private CallInfoSettingEntity setting;

    private String lastReason;

    private Boolean remOfferer;

    private String remoteUri;

    private String stateText;

    private TimeVal connectDuration;

    /**
     * Filled by the constructor; the boxed type lets a later setter store null, unlike the int
     * fields above.
     */
    private Integer accId;

    private Integer id;

    private Integer state;

    private String callIdString;

    private Long remAudioCount;

    /**
     * callInfo must be non-null, because every line dereferences it. Each setter writes a
     * different field, so the order of these calls does not matter.
     */
    public CallInfoEntity (CallInfo callInfo) {
        this.setId(callInfo.getId());
        this.setTotalDuration(callInfo.getTotalDuration());
        this.setLastStatusCode(callInfo.getLastStatusCode());
        this.setCallIdString(callInfo.getCallIdString());
        this.setAccId(callInfo.getAccId());
        this.setConnectDuration(callInfo.getConnectDuration());
        this.setLastReason(callInfo.getLastReason());
        this.setLocalUri(callInfo.getLocalUri());
        this.setRemAudioCount(callInfo.getRemAudioCount());
        this.setRemOfferer(callInfo.getRemOfferer());
        this.setRemoteContact(callInfo.getRemoteContact());
        this.setRemoteUri(callInfo.getRemoteUri());
        this.setRole(callInfo.getRole());
        this.setState(callInfo.getState());
        this.setStateText(callInfo.getStateText());
        // The setting is converted rather than stored, so this object keeps no CallSetting
        // reference; its constructor reads four values from it.
        this.setSetting(new CallInfoSettingEntity(callInfo.getSetting()));
    }

    public TimeVal getTotalDuration() {
        return totalDuration;
    }

    public void setTotalDuration(TimeVal totalDuration) {
        this.totalDuration = totalDuration;
    }

    public int getLastStatusCode() {
        return lastStatusCode;
    }

    public void setLastStatusCode(int lastStatusCode) {
        this.lastStatusCode = lastStatusCode;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getRemoteContact() {
        return remoteContact;
    }

    public void setRemoteContact(String remoteContact) {
        this.remoteContact = remoteContact;
    }

    public CallInfoSettingEntity getSetting() {
        return setting;
    }

    public void setSetting(CallInfoSettingEntity setting) {
        this.setting = setting;
    }

    public String getLastReason() {
        return lastReason;
    }

    public void setLastReason(String lastReason) {
        this.lastReason = lastReason;
    }

    public Boolean getRemOfferer() {
        return remOfferer;
    }

    public void setRemOfferer(Boolean remOfferer) {
        this.remOfferer = remOfferer;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getStateText() {
        return stateText;
    }

    public void setStateText(String stateText) {
        this.stateText = stateText;
    }

    public TimeVal getConnectDuration() {
        return connectDuration;
    }

    public void setConnectDuration(TimeVal connectDuration) {
        this.connectDuration = connectDuration;
    }

    public Integer getAccId() {
        return accId;
    }

    public void setAccId(Integer accId) {
        this.accId = accId;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getCallIdString() {
        return callIdString;
    }

    public void setCallIdString(String callIdString) {
        this.callIdString = callIdString;
    }

    public Long getRemAudioCount() {
        return remAudioCount;
    }

    public void setRemAudioCount(Long remAudioCount) {
        this.remAudioCount = remAudioCount;
    }
}
