/*
 * Unlike the other response types, its fields are private, so status and result are reached only
 * through paired getters and setters; status reads false until it is set.
 */
package com.meizu.smart.wristband.models.newwork.response;

/**
 * The WeChat sport answer: whether the band may join (status), and the text of its QR code.
 */
public class QrCodeData {
    private boolean status;
    private String result;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
