// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the
// {code, msg, data} envelope of its answers (Gson target); code "0" is success.
package com.zsxf.framework.bean;

public class RespCommon {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
