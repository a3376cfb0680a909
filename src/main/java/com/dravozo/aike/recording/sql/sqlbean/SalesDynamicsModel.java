/*
 * Mutable holder for one local call record, matching the sales_dynamics table column by column
 * through SalesDynamicsManager. String fields start empty, but rows read back from the table can
 * set them to null. itemId starts null, while createTime and endTime start at 0. takeOff is
 * persisted in the take_off column. The call-forwarding and callback flags each have two setters
 * that write the same field.
 */
package com.dravozo.aike.recording.sql.sqlbean;

/**
 * 本地通话流水（SQLite 表 sales_dynamics 的一行，见 SalesDynamicsManager）
 */
public class SalesDynamicsModel {
    /** 本地记录 id（SQLite 行号） */
    private long id = 0;
    /** CRM 通话记录 id */
    private Long itemId;
    /** 拨打通话 id */
    private String callId = "";
    /** 通话对象类型 */
    private String callerType = "";
    /** 通话对象 id */
    private String callerId = "";
    /** 通话对象姓名 */
    private String name = "";
    /** 附加信息 */
    private String ext = "";
    /** 所属分组（lead / customer / contact） */
    private String nameType = "";
    /** 对方号码 */
    private String phoneNumber = "";
    /** 号码类型 */
    private String phoneType = "";
    /** 本机手机号 */
    private String localNumber = "";
    /** 拨号方式 */
    private String callMode = "";
    /** incoming / outgoing */
    private String dialType = "";
    /** 通话开始时间（毫秒） */
    private Long createTime = 0L;
    /** 通话结束时间（毫秒） */
    private Long endTime = 0L;
    /** 1 为已拨出、尚未确认接通 */
    private int status = 0;
    /** 通话时长（秒） */
    private int duration = 0;
    /** 录音文件 id，0 为未上传 */
    private int audioId = 0;
    /** 录音时长 */
    private int audioTime = 0;
    /** 联系人备注 */
    private String contactAlias = "";
    /** 录音文件路径 */
    private String recordFilePath = "";
    /** 确认接通的时间 */
    private long phoneTalkingTime = 0;
    /** 所用 SIM 卡的本机号码 */
    private String localCallNumber = "";
    /** 是否手动摘机 */
    private boolean takeOff = false;
    /** sim 卡槽 */
    private int sim = 0;
    /** 仅数据管理合并 */
    private boolean onlyMemory = false;
    /** 是否设置过呼叫转移 */
    private boolean isSetCallForwarding;
    /** 电信回拨记录 */
    private boolean isReCall;

    /**
     * Stays 0 after insertData unless the caller stores the returned row id. Any non-positive id
     * makes SalesDynamicsManager fall back to callId.
     */
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    /**
     * Boxed, so an unset CRM id reads back from item_id as null rather than 0.
     */
    public Long getItemId() { return itemId; }
    public void setItemId(Long itemId) { this.itemId = itemId; }
    /**
     * Fallback key for updating and deleting rows whose id is not positive; several rows can share
     * it.
     */
    public String getCallId() { return callId; }
    public void setCallId(String callId) { this.callId = callId; }
    public String getCallerType() { return callerType; }
    public void setCallerType(String callerType) { this.callerType = callerType; }
    public String getCallerId() { return callerId; }
    public void setCallerId(String callerId) { this.callerId = callerId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
    public String getNameType() { return nameType; }
    public void setNameType(String nameType) { this.nameType = nameType; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public String getPhoneType() { return phoneType; }
    public void setPhoneType(String phoneType) { this.phoneType = phoneType; }
    public String getLocalNumber() { return localNumber; }
    public void setLocalNumber(String localNumber) { this.localNumber = localNumber; }
    public String getCallMode() { return callMode; }
    public void setCallMode(String callMode) { this.callMode = callMode; }
    public String getDialType() { return dialType; }
    public void setDialType(String dialType) { this.dialType = dialType; }
    /**
     * Start of the match window in OnlyFileTimeMatchFile, where null counts as 0.
     */
    public Long getCreateTime() { return createTime; }
    public void setCreateTime(Long createTime) { this.createTime = createTime; }
    /**
     * OnlyFileTimeMatchFile adds 5000 ms to this to get the latest file time it accepts. For
     * example, an end of 100000 accepts files modified up to 105000. If both times are null, the
     * window is 0 to 5000.
     */
    public Long getEndTime() { return endTime; }
    public void setEndTime(Long endTime) { this.endTime = endTime; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getAudioId() { return audioId; }
    public void setAudioId(int audioId) { this.audioId = audioId; }
    public int getAudioTime() { return audioTime; }
    public void setAudioTime(int audioTime) { this.audioTime = audioTime; }
    public String getContactAlias() { return contactAlias; }
    public void setContactAlias(String contactAlias) { this.contactAlias = contactAlias; }
    public String getRecordFilePath() { return recordFilePath; }
    public void setRecordFilePath(String recordFilePath) { this.recordFilePath = recordFilePath; }
    /**
     * Primitive, so a NULL phone_talking_time column reads back as 0.
     */
    public long getPhoneTalkingTime() { return phoneTalkingTime; }
    public void setPhoneTalkingTime(long phoneTalkingTime) { this.phoneTalkingTime = phoneTalkingTime; }
    public String getLocalCallNumber() { return localCallNumber; }
    public void setLocalCallNumber(String localCallNumber) { this.localCallNumber = localCallNumber; }
    /**
     * Read back as true only when take_off holds exactly 1.
     */
    public boolean isTakeOff() { return takeOff; }
    public void setTakeOff(boolean takeOff) { this.takeOff = takeOff; }
    public int getSim() { return sim; }
    public void setSim(int sim) { this.sim = sim; }
    public boolean isOnlyMemory() { return onlyMemory; }
    public void setOnlyMemory(boolean onlyMemory) { this.onlyMemory = onlyMemory; }
    public boolean isSetCallForwarding() { return isSetCallForwarding; }
    /**
     * Has the same effect as setSetCallForwarding below.
     */
    public void setIsSetCallForwarding(boolean value) { this.isSetCallForwarding = value; }
    // Kotlin 属性写法 isSetCallForwarding = x 对应的 setter
    public void setSetCallForwarding(boolean value) { this.isSetCallForwarding = value; }
    public boolean isReCall() { return isReCall; }
    /**
     * Has the same effect as setReCall below. getDataWithCallIdAndReCall selects rows where this
     * flag was stored as 1.
     */
    public void setIsReCall(boolean value) { this.isReCall = value; }
    // Kotlin 属性写法 isReCall = x 对应的 setter
    public void setReCall(boolean value) { this.isReCall = value; }

    @Override
    public String toString() {
        // Leaves out times, names and flags, so two records that differ only in those print
        // identically.
        return "SalesDynamicsModel{id=" + id + ", itemId=" + itemId + ", callId=" + callId + ", phoneNumber=" + phoneNumber + ", status=" + status + ", duration=" + duration + ", recordFilePath=" + recordFilePath + "}";
    }
}
