/*
 * Holds one region row: its code, its display name and the code of the region it belongs to.
 * parentCode has only a setter and is read back only through toString().
 */
package com.mm.android.commonlib.sitechoise;

public class Area {
    private String code;
    private String name;
    private String parentCode;

    public String getCode() {
        return this.code;
    }

    public String getName() {
        return this.name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCode(String pcode) {
        this.parentCode = pcode;
    }

    @Override
    public String toString() {
        return "Area [code=" + this.code + ", name=" + this.name + ", pcode=" + this.parentCode + "]";
    }
}
