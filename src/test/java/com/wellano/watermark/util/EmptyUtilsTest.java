/*
 * Pins which values EmptyUtils.isEmpty treats as empty: null, the empty string, an empty list, an
 * empty map, an empty array of primitives, and Uri.EMPTY. A single space, a one-element list, a
 * one-element array, a parsed content Uri and a plain Object are not empty. isNotEmpty is checked
 * as its opposite for a string and for null.
 */
package com.wellano.watermark.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EmptyUtilsTest {

    @Test
    public void emptinessOfEachKind() {
        assertTrue(EmptyUtils.isEmpty(null));
        assertTrue(EmptyUtils.isEmpty(""));
        // A single space counts as content, so the string is judged without trimming.
        assertFalse(EmptyUtils.isEmpty(" "));
        assertTrue(EmptyUtils.isEmpty(Collections.emptyList()));
        assertFalse(EmptyUtils.isEmpty(Collections.singletonList(1)));
        assertTrue(EmptyUtils.isEmpty(Collections.emptyMap()));
        assertTrue(EmptyUtils.isEmpty(new int[0]));
        assertFalse(EmptyUtils.isEmpty(new String[]{"a"}));
        assertTrue(EmptyUtils.isEmpty(Uri.EMPTY));
        assertFalse(EmptyUtils.isEmpty(Uri.parse("content://media/external/images/1")));
        assertFalse(EmptyUtils.isEmpty(new Object()));
        assertTrue(EmptyUtils.isNotEmpty("a"));
        assertFalse(EmptyUtils.isNotEmpty(null));
    }
}
