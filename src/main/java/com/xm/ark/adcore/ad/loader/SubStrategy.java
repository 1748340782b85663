package com.xm.ark.adcore.ad.loader;

/**
 * 分层的子策略
 */
public interface SubStrategy {
}
