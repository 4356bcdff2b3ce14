// Stands in for the Tencent XG push SDK (com.tencent.android.tpush), which no package registry serves.
package com.tencent.android.tpush.service;

public class XGPushService {
}
