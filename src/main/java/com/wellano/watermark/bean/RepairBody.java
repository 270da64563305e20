package com.wellano.watermark.bean;

/**
 * Body of AppService.toRepair, sent as JSON by Gson: {"base64": ..., "maskBase64": ...}.
 */
public class RepairBody {

    /**
     * The source picture as PNG, plain Base64 (no "data:" prefix).
     */
    private String base64;
    /**
     * The mask as PNG, same size as the source, plain Base64.
     */
    private String maskBase64;

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setMaskBase64(String maskBase64) {
        this.maskBase64 = maskBase64;
    }
}
