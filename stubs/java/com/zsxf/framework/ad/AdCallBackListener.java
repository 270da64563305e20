// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the listener
// of AdCommonUtils.sendAdRequest.
package com.zsxf.framework.ad;

public interface AdCallBackListener {
    void success(String message);

    void fail(String message);

    void error(String message);

    void onTimeout(String message);

    void close(String message);
}
