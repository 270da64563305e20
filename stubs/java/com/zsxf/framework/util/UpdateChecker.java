// Stand-in for the maker's framework (com.zsxf.framework), which no registry serves: the update
// check. There is never a newer version, so nothing is shown.
package com.zsxf.framework.util;

import android.content.Context;

import com.zsxf.framework.bean.req.ReqVersion;

public class UpdateChecker {

    public static UpdateChecker getInstance(Context context, ReqVersion version) {
        return new UpdateChecker();
    }

    public void checkForUpdates() {
    }
}
