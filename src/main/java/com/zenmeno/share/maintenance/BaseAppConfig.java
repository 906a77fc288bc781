package com.zenmeno.share.maintenance;

import com.zenmeno.share.maintenance.config.ApplicationConfig;

/**
 * The app id and the other settings come from ApplicationConfig.
 */
public class BaseAppConfig extends ApplicationConfig {
}
