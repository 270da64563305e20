// Stand-in for the Umeng SDK (com.umeng), which no registry serves: the listener of
// UMConfigure.getOaid.
package com.umeng.commonsdk.listener;

public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
