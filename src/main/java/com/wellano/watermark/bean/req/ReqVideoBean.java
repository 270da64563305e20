/*
 * Request body for a video list query. Getters replace null with defaults: "" for the filter
 * fields, "1" for the page index and "30" for the page size. Any value that was set, including an
 * empty string, is returned unchanged.
 */
package com.wellano.watermark.bean.req;

public class ReqVideoBean {

    private String appId;
    private String categoryId;
    private String orderBy;
    private String pageIndex;
    private String pageSize;
    private String searchVal;
    private String videoType;
    private String userId;


    /**
     * Unlike the other getters this one has no default, so an unset app id returns null.
     */
    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCategoryId() {
        return categoryId == null ? "" : categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getOrderBy() {
        return orderBy == null ? "" : orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    /**
     * Pages start at "1" by default.
     */
    public String getPageIndex() {
        return pageIndex == null ? "1" : pageIndex;
    }

    public void setPageIndex(String pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * The default page size here is "30", unlike the "10" in ReqGetAdListBean.
     */
    public String getPageSize() {
        return pageSize == null ? "30" : pageSize;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearchVal() {
        return searchVal == null ? "" : searchVal;
    }

    public void setSearchVal(String searchVal) {
        this.searchVal = searchVal;
    }

    public String getVideoType() {
        return videoType == null ? "" : videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getUserId() {
        // Empty when unset, like the other filter fields.
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
