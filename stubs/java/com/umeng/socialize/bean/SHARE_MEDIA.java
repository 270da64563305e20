// Stand-in for the Umeng SDK (com.umeng), which no registry serves: the third-party platforms.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    QQ
}
