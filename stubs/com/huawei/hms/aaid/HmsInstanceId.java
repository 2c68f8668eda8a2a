/*
 * Plain stand-in for HMS push's token service (the push server is not rebuilt here): it hands out one
 * token per app id and forgets it on deleteToken, so the next getToken gives a new one.
 */
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class HmsInstanceId {

    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        return TOKENS.computeIfAbsent(checked(appId), id -> UUID.randomUUID().toString().replace("-", ""));
    }

    public void deleteToken(String appId, String scope) throws ApiException {
        TOKENS.remove(checked(appId));
    }

    private static String checked(String appId) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException("no app id");
        }
        return appId;
    }
}
