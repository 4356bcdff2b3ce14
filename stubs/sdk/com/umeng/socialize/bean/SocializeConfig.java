// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The share configuration: the platforms of the share list and the SSO handler of each request
 * code. One for the whole app, as handlers join it without naming a service.
 */
public class SocializeConfig {
    private static SocializeConfig config = new SocializeConfig();

    private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(
            Arrays.asList(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN));
    private Map<Integer, UMSsoHandler> ssoHandlers = new LinkedHashMap<Integer, UMSsoHandler>();

    public static SocializeConfig getSocializeConfig() {
        return config;
    }

    /**
     * Adds the handler's platform to the share list and registers it for its request code.
     */
    public void setSsoHandler(UMSsoHandler handler) {
        if (!platforms.contains(handler.getPlatform())) {
            platforms.add(handler.getPlatform());
        }
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    public void removePlatform(SHARE_MEDIA... medias) {
        platforms.removeAll(Arrays.asList(medias));
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }
}
