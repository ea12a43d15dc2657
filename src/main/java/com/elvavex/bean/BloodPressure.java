/*
 * Blood pressure reading stored through LitePal, holding a low value and a high value. The
 * five-argument constructor derives end_time and date from the record_time timestamp string with
 * DateUtils. Later setters write only their own field, so changing record_time does not move the
 * derived day end or date.
 */
package com.elvavex.bean;

import com.elvavex.util.DateUtils;

import org.litepal.crud.DataSupport;

public class BloodPressure extends DataSupport{

    private int pid;
    private int type;
    private float low_value;
    private float high_value;
    private String record_time;
    private String end_time;
    private String date;


    /**
     * No-argument constructor, used when LitePal builds objects from stored rows.
     */
    public BloodPressure() {

    }

    /**
     * The low value comes before the high value; swapping the arguments stores the two readings in
     * the wrong fields.
     */
    public BloodPressure(int pid, int type, float low_value, float high_value,
                         String record_time) {
        this.pid = pid;
        this.type = type;
        this.low_value = low_value;
        this.high_value = high_value;
        this.record_time = record_time;
        // Both derived fields come from the same record_time, so they describe the same day.
        this.end_time = DateUtils.getDayEndTimestamp(record_time);
        this.date = DateUtils.timestampToDate(record_time);
    }

    public String getDate() {
        return date;
    }

    public String getEnd_time() {
        return end_time;
    }

    public float getHigh_value() {
        return high_value;
    }

    public float getLow_value() {
        return low_value;
    }

    public int getPid() {
        return pid;
    }

    public String getRecord_time() {
        return record_time;
    }

    public int getType() {
        return type;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setHigh_value(float high_value) {
        this.high_value = high_value;
    }

    public void setLow_value(float low_value) {
        this.low_value = low_value;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * end_time and date keep their earlier values.
     */
    public void setRecord_time(String record_time) {
        this.record_time = record_time;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Includes the derived fields, which shows when they no longer match record_time.
        return "BloodPressure [pid=" + pid + ", type=" + type + ", low_value="
                + low_value + ", high_value=" + high_value + ", record_time="
                + record_time + ", end_time=" + end_time + ", date=" + date
                + "]";
    }

}
