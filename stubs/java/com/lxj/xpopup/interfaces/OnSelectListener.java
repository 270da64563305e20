// Stand-in for XPopup (com.lxj.xpopup), which no registry here serves: the list-item listener.
package com.lxj.xpopup.interfaces;

public interface OnSelectListener {
    void onSelect(int position, String text);
}
