package com.syvitia.libs.common.config;

import com.syvitia.util.AppConfig;

/**
 * Debug switch of the libraries; it follows the app's {@link AppConfig#DEBUG}.
 */
public class DebugConfig {

    public static final boolean isDebug = AppConfig.DEBUG;
}
