// Stand-in for the configuration library's static mapping activation setting.
package com.dassault_systemes.vplm.config.appservices.interfaces;

import matrix.db.Context;

public interface IConfigStaticMappingActivation {
  boolean isStaticMappingEnabled(Context context);
}
