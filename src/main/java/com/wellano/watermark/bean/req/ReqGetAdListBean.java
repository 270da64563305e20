/*
 * Request body for an ad list query by code. Page index and page size fall back to "1" and "10"
 * only when null; an empty string is returned as is.
 */
package com.wellano.watermark.bean.req;

public class ReqGetAdListBean {

    private String code;
    private String pageIndex;
    private String pageSize;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPageIndex() {
        return pageIndex == null ? "1" : pageIndex;

    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getPageSize() {
        return pageSize == null ? "10" : pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }
}
