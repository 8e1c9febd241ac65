/*
 * Stand-in for the WeChat SDK's IWXAPI, which no registry serves. The app only declares a field of
 * this type, so the interface is empty.
 */
package com.tencent.mm.sdk.openapi;

/**
 * Declares no methods, unlike the SDK's IWXAPI, which has registerApp and sendReq among others.
 */
public interface IWXAPI {
}
