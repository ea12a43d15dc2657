/*
 * Reminder row stored through LitePal. The full constructor stores the raw fields and then calls
 * changeTime, which turns the remindTime string into a time slot with startTime, endTime and
 * displayTime. AlarmScheduler finds rows by localId, compares startTime and endTime with
 * System.currentTimeMillis(), and arms an alarm at startTime unless endTime has already passed.
 */
package com.elvavex.bean;

import com.elvavex.model.RemindTime;
import com.elvavex.util.DateUtils;

import org.litepal.crud.DataSupport;

public class DailyRemind extends DataSupport {

    /**
     * Lookup key for AlarmScheduler, which steps to localId+1 when this reminder's window has
     * closed.
     */
    private int localId;
    private int remindId;
    private String ruleId;
    private int remindType;
    private int subType;
    private String remindTime;
    private int remindStatus;
    private String medicineList;
    private String content;

    /**
     * Epoch milliseconds. AlarmScheduler subtracts the current time to get the alarm delay.
     */
    private long startTime;
    /**
     * Epoch milliseconds. For a reminder from 08:00 to 09:00, scheduling at 08:30 still arms the
     * alarm, while scheduling at 09:30 moves on to the next localId.
     */
    private long endTime;
    private String displayTime;
    private String displayMedicine;

    /**
     * No-argument constructor for LitePal. Rows built this way get their slot fields only from
     * stored values or setters.
     */
    public DailyRemind() {
    }

    public DailyRemind(int localId, int remindId, String ruleId,
                       int remindType, int subType, String remindTime, int remindStatus,
                       String medicineList, String content, String displayMedicine) {
        this.localId = localId;
        this.remindId = remindId;
        this.ruleId = ruleId;
        this.remindType = remindType;
        this.subType = subType;
        this.remindTime = remindTime;
        this.remindStatus = remindStatus;
        this.medicineList = medicineList;
        this.content = content;
        this.displayMedicine = displayMedicine;
        // This runs last, so the slot fields always come from the remindTime passed in.
        changeTime(remindTime);
    }

    /**
     * Copies startTime, endTime and displayTime from the RemindTime slot that DateUtils builds for
     * the given string. It is protected, so subclasses or same-package code can call it again
     * after changing remindTime.
     */
    protected void changeTime(String time){

        RemindTime slot = DateUtils.getTimeSlot(time);
        this.startTime = slot.getStartTime();
        this.endTime = slot.getEndTime();
        this.displayTime = slot.getDisplayTime();
    }

    public String getContent() {
        return content;
    }

    public String getDisplayMedicine() {
        return displayMedicine;
    }

    public String getDisplayTime() {
        return displayTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLocalId() {
        return localId;
    }

    public String getMedicineList() {
        return medicineList;
    }

    public int getRemindId() {
        return remindId;
    }

    public int getRemindStatus() {
        return remindStatus;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public int getRemindType() {
        return remindType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getSubType() {
        return subType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDisplayMedicine(String displayMedicine) {
        this.displayMedicine = displayMedicine;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public void setMedicineList(String medicineList) {
        this.medicineList = medicineList;
    }

    public void setRemindId(int remindId) {
        this.remindId = remindId;
    }

    public void setRemindStatus(int remindStatus) {
        this.remindStatus = remindStatus;
    }

    /**
     * Stores only the string; startTime, endTime and displayTime stay as they were until
     * changeTime is called.
     */
    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Sets the slot start directly, bypassing remindTime, and changes when AlarmScheduler arms the
     * alarm.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    @Override
    public String toString() {
        return "DailyRemind [localId=" + localId + ", remindId=" + remindId
                + ", ruleId=" + ruleId + ", remindType=" + remindType
                + ", subType=" + subType + ", remindTime=" + remindTime
                + ", remindStatus=" + remindStatus + ", medicineList="
                + medicineList + ", content=" + content + ", startTime="
                + startTime + ", endTime=" + endTime + ", displayTime="
                + displayTime + ", displayMedicine=" + displayMedicine + "]";
    }



}
