/*
 * Immutable wrapper around a session id string, fixed at construction.
 */
package com.xm.ark.adcore.ad.statistics.bean;

/**
 * 统计会话
 */
public class SessionInfo {

    private final String sessionId;

    public SessionInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
