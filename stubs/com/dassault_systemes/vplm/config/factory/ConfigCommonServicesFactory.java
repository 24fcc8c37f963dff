// Stand-in for the configuration library's services factory. The one flag it knows,
// CFG_STATIC_MAPPING_PATH, exists when the Java system property cfg.staticMappingPath is set.
package com.dassault_systemes.vplm.config.factory;

import com.dassault_systemes.vplm.config.interfaces.IConfigFlagManager;

public class ConfigCommonServicesFactory {
  public static IConfigFlagManager getConfigFlagManager(IConfigFlagManager.ConfigFlagEnum flag) {
    return context -> null != System.getProperty("cfg.staticMappingPath");
  }
}
