package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK: base of the requests sent to WeChat. */
public abstract class BaseReq {
}
