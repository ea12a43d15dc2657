/*
 * Per-medicine count stored through LitePal. Unlike the weekly, monthly and yearly records, it
 * keys the medicine by a String id and carries a String type. The values are stored exactly as
 * passed in.
 */
package com.elvavex.bean;

import org.litepal.crud.DataSupport;

public class MedicineCount extends DataSupport{
    private String medicineId;
    private String medicineName;
    /**
     * Plain value with no bounds check; nothing here increments or resets it.
     */
    private int count;
    private String type;

    /**
     * No-argument constructor, used when LitePal builds objects from stored rows.
     */
    public MedicineCount(){
    }

    /**
     * All four values are taken as given, with no validation or derived fields.
     */
    public MedicineCount(String medicineId, String medicineName, int count, String type) {
        this.medicineId = medicineId;
        this.medicineName = medicineName;
        this.count = count;
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public String getMedicineId() {
        return medicineId;
    }

    public String getMedicineName() {
        return medicineName;
    }

    public String getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMedicineId(String medicineId) {
        this.medicineId = medicineId;
    }

    public void setMedicineName(String medicineName) {
        this.medicineName = medicineName;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Lists all four fields, including the String medicineId and type.
        return "MedicineCount [medicineId=" + medicineId + ", medicineName="
                + medicineName + ", count=" + count + ", type=" + type + "]";
    }


}
