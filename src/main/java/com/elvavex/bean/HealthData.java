/*
 * Health measurement stored through LitePal. The five-argument constructor keeps the recordTime
 * string and derives year, date and time from it through DateUtils.getDateTimeInfo. Setters assign
 * single fields and never recompute the derived ones.
 */
package com.elvavex.bean;

import com.elvavex.model.DateInfo;
import com.elvavex.util.DateUtils;

import org.litepal.crud.DataSupport;

public class HealthData extends DataSupport {
    private int historyId;
    private int type;
    private int subType;
    private String recordTime;
    /**
     * The measurement is kept as text, so callers parse it to use it as a number.
     */
    private String value;
    private String date;
    private String time;
    private int year;

    /**
     * No-argument constructor for LitePal. Objects built this way get their fields from stored
     * values or setters.
     */
    public HealthData() {
    }

    public HealthData(int historyId, int type, int subType, String recordTime,
                      String value) {
        this.historyId = historyId;
        this.type = type;
        this.subType = subType;
        this.recordTime = recordTime;
        this.value = value;
        // Runs after all raw fields are set, so the derived year, date and time reflect the
        // recordTime given here.
        changeDate(recordTime);
    }

    /**
     * Splits a date-time string into year, date and time through one DateInfo, so the three always
     * come from the same parse. It is protected for reuse by subclasses or package code.
     */
    protected void changeDate(String dateTime){

        DateInfo dateInfo = DateUtils.getDateTimeInfo(dateTime);
        this.year = dateInfo.getYear();
        this.date = dateInfo.getDate();
        this.time = dateInfo.getTime();
    }

    public String getDate() {
        return date;
    }

    public int getHistoryId() {
        return historyId;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public int getSubType() {
        return subType;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getYear() {
        return year;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHistoryId(int historyId) {
        this.historyId = historyId;
    }

    /**
     * Does not call changeDate, so year, date and time keep their earlier values.
     */
    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Overrides the year on its own, so it can differ from the year in recordTime and date.
     */
    public void setYear(int year) {
        this.year = year;
    }

}
