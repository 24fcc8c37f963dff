// Stand-in for the configuration library's settings and filtering services. The settings are read
// from Java system properties, all off by default: cfg.staticMapping and cfg.compositionMatrix
// (true/false), cfg.expandERWithMatrix (Enabled/Disabled).
// A filter binary here is plain text, keep=R1,R2&cfgrev=CR1:R3,R4: the relationship ids that the
// regular filter keeps, and a configuration revision with the relationship ids that it holds.
package com.dassault_systemes.vplm.config.appservices.interfaces;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class ConfigServicesToolbox {
  public interface IConfigExpandERWithMatrixParam {
    String getExpandERWithMatrixActivationStatus(Context context);
  }

  public interface IConfigFilteringServices {
    /**
     * Reads a filter binary: "FilterBinary" is its keep part, "ConfigurationRevisionPID" its revision
     * and "ConfigurationRevisionContent" the ids that the revision holds, each empty when absent.
     */
    Map<String, String> getConfigurationRevisionInfoFromFilter(String binary);
  }

  public static IConfigStaticMappingActivation getStaticMappingActivationParam() {
    return context -> Boolean.getBoolean("cfg.staticMapping");
  }

  public static IConfigCompositionMatrixActivation getCompositionMatrixActivationParam() {
    return context -> Boolean.getBoolean("cfg.compositionMatrix");
  }

  public static IConfigExpandERWithMatrixParam getExpandERWithMatrixParam() {
    return context -> System.getProperty("cfg.expandERWithMatrix", "Disabled");
  }

  public static IConfigFilteringServices getFilteringServices() {
    return binary -> {
      Map<String, String> info = new HashMap<String, String>();
      info.put("FilterBinary", "");
      info.put("ConfigurationRevisionPID", "");
      info.put("ConfigurationRevisionContent", "");
      for (String part : binary.split("&")) {
        if (part.startsWith("keep=")) {
          info.put("FilterBinary", part.substring("keep=".length()));
        }
        else if (part.startsWith("cfgrev=")) {
          String[] revision = part.substring("cfgrev=".length()).split(":", 2);
          info.put("ConfigurationRevisionPID", revision[0]);
          info.put("ConfigurationRevisionContent", revision.length > 1 ? revision[1] : "");
        }
      }
      return info;
    };
  }
}
