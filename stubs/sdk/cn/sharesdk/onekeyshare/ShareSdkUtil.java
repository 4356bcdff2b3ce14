// Stands in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no package registry serves.
package cn.sharesdk.onekeyshare;

public class ShareSdkUtil {
}
