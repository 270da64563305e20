package com.wellano.watermark.util;

/**
 * A date helper kept by the repair screen; no member of it is used.
 */
public class JbDateUtils {
}
