// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: its empty
// check.
package com.zsxf.framework.util;

public class EmptyUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
