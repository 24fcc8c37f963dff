// Stand-in for the configuration library's filter where clause builder. The clause calls
// CfgDynFiltering run for each relationship: %filterId% stands for the session id, then come the other
// 14 run values in run's order, each a selectable or, where the flags leave it out, a constant FALSE.
package com.dassault_systemes.vplm.config.utilities;

import java.util.List;

import matrix.db.Context;

public class FilterWhereClauseBuilder {
  public static String buildFilterWhereClause(Context context, String sid, List<String> binaries,
      boolean isStaticSelector, boolean isCompoMatSelector, String mode, String configurationRevisionPid,
      boolean hasFilterBinary, boolean compositionMatrixEnabledERS) {
    boolean configContext = isCompoMatSelector || null != configurationRevisionPid;
    return String.join(" ", "program[CfgDynFiltering run %filterId%",
        "$<from.physicalid>", "$<from.isirpc>", "$<physicalid>", "$<to.physicalid>",
        select(hasFilterBinary, "hasconfigeffectivity"), select(hasFilterBinary, "interfaceeffectivity"),
        select(isStaticSelector, "hasstaticmapping"), select(isStaticSelector, "staticmappingcompiled"),
        select(configContext, "from.irpcconfigcontext"), select(configContext, "to.irpcconfigcontext"),
        select(configContext, "from.erconfigcontext"), select(configContext, "to.erconfigcontext"),
        select(compositionMatrixEnabledERS, "from.ermatrix"), select(compositionMatrixEnabledERS, "to.ermatrix") + "] == TRUE");
  }

  private static String select(boolean selected, String selectable) {
    return selected ? "$<" + selectable + ">" : "FALSE";
  }
}
