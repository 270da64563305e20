package com.wellano.watermark.bean;

/**
 * The {code, msg, data} envelope of the backend's answers, as ResponseUtils.isSuccess reads it:
 * the framework's envelope under this package's name. Code "0" is success.
 */
public class RespCommon extends com.zsxf.framework.bean.RespCommon {
}
