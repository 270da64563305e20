package com.wellano.watermark.bean;

/**
 * Answer of AppService.postUseCardNum and postFeedback: {"code":0,"msg":"ok"}. Code 0 is
 * success.
 */
public class UseCardResponse {

    /**
     * Boxed, because callers unbox it with intValue(). Null when the answer has no code.
     */
    private Integer code;

    public Integer getCode() {
        return code;
    }
}
