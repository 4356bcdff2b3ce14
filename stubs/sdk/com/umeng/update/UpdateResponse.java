// Stands in for the Umeng update SDK (com.umeng.update), which no package registry serves.
package com.umeng.update;

/**
 * A version published by the update service.
 */
public class UpdateResponse {
    public String version;
    public String updateLog;
}
