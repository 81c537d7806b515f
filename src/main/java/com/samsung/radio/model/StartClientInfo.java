/*
 * Holds connection settings (protocol, host, port, path, token, session id, client version,
 * timeout, retry limit and three URLs), all set and read through plain setters and getters.
 * getEffectiveUrl is the one derived value: it picks the override URL when one is set and
 * non-empty, and the default URL otherwise.
 */
package com.samsung.radio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StartClientInfo implements Parcelable {
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    private String protocol;

    private String host;

    private String path;

    private String token;

    private String sessionId;

    private String clientVersion;

    private String defaultUrl;

    private String fallbackUrl;

    private String overrideUrl;

    /**
     * Starts at -1, as maxRetries does, until a setter stores a value; timeout starts at 0.
     */
    private int port = -1;

    private int timeout;

    private int maxRetries = -1;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    
    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }
    
    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getDefaultUrl() {
        return defaultUrl;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public void setFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
    }

    public String getEffectiveUrl() {
        // Example: an override of null or "" gives defaultUrl, an override of "x" gives "x"
        // whatever defaultUrl holds, and with both unset the result is null.
        String returnUrl = overrideUrl == null ? defaultUrl : overrideUrl.isEmpty() ? defaultUrl : overrideUrl;
        return returnUrl;
    }

    public void setOverrideUrl(String overrideUrl) {
        this.overrideUrl = overrideUrl;
    }
}
