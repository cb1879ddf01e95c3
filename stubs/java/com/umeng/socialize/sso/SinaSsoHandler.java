// Stand-in for UMeng social share SDK (com.umeng.socialize), not on Maven Central: no-op platform handler.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
