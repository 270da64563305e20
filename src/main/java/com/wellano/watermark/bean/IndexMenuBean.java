package com.wellano.watermark.bean;

/**
 * One entry of the home menu list. Only the list's element type is used; the home screen builds
 * its items from the layout.
 */
public class IndexMenuBean {
}
