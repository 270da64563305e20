/*
 * Callback with success, recharge and failure outcomes, each passing a message.
 */
package com.wellano.watermark.activity;

interface MyAdCallBackListener {
    void success(String msg);

    void rechange(String msg);

    void fail(String msg);
}
