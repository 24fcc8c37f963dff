// Stand-in for the configuration library's flag manager: tells whether a server flag is set.
package com.dassault_systemes.vplm.config.interfaces;

import matrix.db.Context;

public interface IConfigFlagManager {
  enum ConfigFlagEnum { CFG_STATIC_MAPPING_PATH }

  boolean isFlagExisting(Context context);
}
