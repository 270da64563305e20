// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the request
// of RequestGetProductInfo.
package com.zsxf.framework.bean.req;

public class ReqRechageBean {
    private String useType;
    private String appId;

    public void setUseType(String useType) {
        this.useType = useType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
