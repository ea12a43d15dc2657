/*
 * Yearly count for one medicine, keyed by an int medicineId and stored through LitePal. Its fields
 * match the weekly and monthly records and are stored as given.
 */
package com.elvavex.bean;

import org.litepal.crud.DataSupport;

public class MedicineYearly extends DataSupport{
    private int medicineId;
    private String medicineName;
    /**
     * Stored as given; nothing in this class changes it.
     */
    private int count;

    /**
     * No-argument constructor for LitePal row loading.
     */
    public MedicineYearly(){
    }

    public MedicineYearly(int medicineId, String medicineName, int count) {
        this.medicineId = medicineId;
        this.medicineName = medicineName;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getMedicineId() {
        return medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    /**
     * Replaces the count; it does not add to it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setMedicineId(int medicineId) {
        this.medicineId = medicineId;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    @Override
    public String toString() {
        return "MedicineYearly [medicineId=" + medicineId + ", medicineName="
                + medicineName + ", count=" + count + "]";
    }


}
