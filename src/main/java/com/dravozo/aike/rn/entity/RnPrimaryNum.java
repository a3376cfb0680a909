/*
 * Bean holding two strings, a primary number and a transfer value, with plain getters and setters;
 * both start null.
 */
package com.dravozo.aike.rn.entity;

public class RnPrimaryNum {

    private String primaryNum;

    private String transfer;

    public String getPrimaryNum() {
        return primaryNum;
    }

    public void setPrimaryNum(String primaryNum) {
        this.primaryNum = primaryNum;
    }

    public String getTransfer() {
        return transfer;
    }

    public void setTransfer(String transfer) {
        this.transfer = transfer;
    }
}
