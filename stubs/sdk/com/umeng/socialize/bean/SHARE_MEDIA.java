// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, RENREN, DOUBAN
}
