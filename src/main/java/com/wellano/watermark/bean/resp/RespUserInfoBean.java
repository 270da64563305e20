package com.wellano.watermark.bean.resp;

/**
 * The user info answer, as ResponseUtils.updateLogin parses it: the framework's bean under this
 * package's name, so getData() and RespUserInfoBean.UserInfo are the framework's.
 */
public class RespUserInfoBean extends com.zsxf.framework.bean.resp.RespUserInfoBean {
}
