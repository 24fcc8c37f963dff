// Stand-in for the configuration library's composition matrix activation setting.
package com.dassault_systemes.vplm.config.appservices.interfaces;

import matrix.db.Context;

public interface IConfigCompositionMatrixActivation {
  boolean isCompositionMatrixEnabled(Context context);
}
