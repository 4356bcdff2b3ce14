// Stands in for the Umeng social SDK (com.umeng.socialize), which no package registry serves.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

    /**
     * @return the one service of this descriptor
     */
    public static UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = services.get(descriptor);
        if (service == null) {
            service = new UMSocialService();
            services.put(descriptor, service);
        }
        return service;
    }
}
