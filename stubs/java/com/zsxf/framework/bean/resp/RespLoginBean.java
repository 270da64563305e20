// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the answer
// of RequestLogin.login (Gson target); data is the token.
package com.zsxf.framework.bean.resp;

import com.zsxf.framework.bean.RespCommon;

public class RespLoginBean extends RespCommon {
    private String data;

    public String getData() {
        return data;
    }
}
