/*
 * Medicine record stored through LitePal. Its identity for equals and hashCode is the pair mid and
 * name, so status, type and create_user_id have no effect on comparisons or on placement in hash
 * collections.
 */
package com.elvavex.bean;

import org.litepal.crud.DataSupport;

public class MyMedicine extends DataSupport{
    private int mid;
    private String name;
    private int status;
    private int type;
    private String create_user_id;

    public MyMedicine() {
    }

    public MyMedicine(int mid, String name, int status, int type,
                      String create_user_id) {
        this.mid = mid;
        this.name = name;
        this.status = status;
        this.type = type;
        this.create_user_id = create_user_id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MyMedicine other = (MyMedicine) obj;
        if (mid != other.mid)
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        return true;
    }

    public String getCreate_user_id() {
        return create_user_id;
    }

    public int getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mid;
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        return result;
    }

    public void setCreate_user_id(String create_user_id) {
        this.create_user_id = create_user_id;
    }

    /**
     * Changing mid or name changes the hash, so an object should not be mutated while it sits in a
     * HashSet or is a HashMap key.
     */
    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MyMedicine [mid=" + mid + ", name=" + name + ", status="
                + status + ", type=" + type + ", create_user_id="
                + create_user_id + "]";
    }
}
