/*
 * Glucose reading stored through LitePal. The four-argument constructor derives end_time and date
 * from record_time with DateUtils, so the three fields agree only when built that way. Each setter
 * assigns its own field and recomputes nothing.
 */
package com.elvavex.bean;

import com.elvavex.util.DateUtils;

import org.litepal.crud.DataSupport;

public class BloodGlucose extends DataSupport {
    private int gid;
    private int type;
    private float value;
    private String record_time;
    private String end_time;
    private String date;

    /**
     * No-argument constructor, used when LitePal builds objects from stored rows.
     */
    public BloodGlucose() {
    }

    public BloodGlucose(int gid, int type, float value, String record_time) {
        this.gid = gid;
        this.type = type;
        this.value = value;
        this.record_time = record_time;
        // record_time is a timestamp string; its day-end timestamp and calendar date are computed
        // once, here.
        this.end_time = DateUtils.getDayEndTimestamp(record_time);
        this.date = DateUtils.timestampToDate(record_time);
    }

    public String getDate() {
        return date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getGid() {
        return gid;
    }

    public String getRecord_time() {
        return record_time;
    }

    public int getType() {
        return type;
    }

    public float getValue() {
        return value;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setGid(int gid) {
        this.gid = gid;
    }

    /**
     * Leaves end_time and date unchanged, so they can fall out of step with the new value.
     */
    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "BloodGlucose [gid=" + gid + ", type=" + type + ", value="
                + value + ", record_time=" + record_time + ", end_time="
                + end_time + ", date=" + date + "]";
    }



}
