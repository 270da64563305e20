/*
 * Declares only the type; it has no fields or methods.
 */
package com.wellano.watermark.bean.req;

public class ReqRechageBean {
}
