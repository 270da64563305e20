// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the result
// listener of AlipayUtils.
package com.zsxf.framework.pay.alipay;

public interface NotifyListener {
    void success(Object result);

    void error(Object result);
}
