// Stand-in for the configuration library's filtering session. It keeps the session's options, root
// paths and filter binaries (read by ConfigServicesToolbox's filtering services), the compiled form
// (a filter binary) known for each object, and each relationship met with the answer given for it.
package com.dassault_systemes.vplm.config.cfgdyn;

import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigServicesToolbox;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class CfgDynConfigSession {
  private static final String TRACE = "CfgDynConfigSession";

  private final String _sessionId;
  private final String _compoMatrix;
  private final String _staticMapping;
  private final String _erWithMatrix;
  private final String _staticMappingOnInstance;
  private List<String> _rootPaths;
  private List<String> _binaries;
  private String _root;
  private final Map<String, String> _compiledForms = new HashMap<String, String>();
  /** relPid to "fromPid -> toPid : answer" */
  private final Map<String, String> _relationships = new LinkedHashMap<String, String>();

  public CfgDynConfigSession(Context context, String sessionId, String compoMatrix, String staticMapping,
      String erWithMatrix, String staticMappingOnInstance) {
    _sessionId = sessionId;
    _compoMatrix = compoMatrix;
    _staticMapping = staticMapping;
    _erWithMatrix = erWithMatrix;
    _staticMappingOnInstance = staticMappingOnInstance;
  }

  public boolean init(Context context, List<String> rootPaths, List<String> binaries) {
    _rootPaths = rootPaths;
    _binaries = binaries;
    return true;
  }

  public boolean isThereRegularFilter() {
    return isThereBinaryWith("FilterBinary");
  }

  public boolean isThereConfigRevisionFilter() {
    return isThereBinaryWith("ConfigurationRevisionPID");
  }

  public boolean isThereSomeCompositionMatrix() {
    return "true".equalsIgnoreCase(_compoMatrix);
  }

  public boolean isFlagExpandERWithMatrixActivated() {
    return "true".equalsIgnoreCase(_erWithMatrix);
  }

  /** The first time, fromPid becomes the root, with the session's first binary as compiled form. */
  public void initRootIfNeeded(Context context, String fromPid, String irpcFromConfigContext, String erFromConfigContext) {
    if (null == _root) {
      _root = fromPid;
      _compiledForms.put(fromPid, firstBinary());
    }
  }

  public String getCompiledForm(String pid) {
    return _compiledForms.get(pid);
  }

  public void buffer(Context context, String fromPid, String relPid, String toPid, String hasStaticMapping,
      String staticMappingCompiled, String irpcFromConfigContext, String erFromConfigContext,
      String irpcToConfigContext, String erToConfigContext, String unused) {
    record(fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, "buffered");
  }

  public boolean applyFilter(Context context, String fromPid, String relPid, String toPid, String hasStaticMapping,
      String staticMappingCompiled, String configRevOnFrom, String configRevOnTo) {
    return apply(fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, true,
        "TRUE".equalsIgnoreCase(configRevOnFrom) || "TRUE".equalsIgnoreCase(configRevOnTo));
  }

  public boolean applyFilterER(Context context, String fromPid, String reqPid, String toPid,
      String staticMappingCompiled, String erFromConfigContext, String erToConfigContext) {
    return apply(fromPid, reqPid, toPid, null, staticMappingCompiled, true,
        "TRUE".equalsIgnoreCase(erFromConfigContext) || "TRUE".equalsIgnoreCase(erToConfigContext));
  }

  public boolean applyCfgRevFilter(Context context, String fromPid, String relPid, String toPid, String cfgRevFlag) {
    return apply(fromPid, relPid, toPid, null, null, false, "true".equalsIgnoreCase(cfgRevFlag));
  }

  public boolean applyCfgRevAndRegularFiltersWithNoCompMatrix(Context context, String fromPid, String relPid,
      String toPid, String cfgRevFlag) {
    return apply(fromPid, relPid, toPid, null, null, true, "true".equalsIgnoreCase(cfgRevFlag));
  }

  public void display() {
    for (String line : describe()) {
      ConfigTrace.Trace(TRACE, line);
    }
    ConfigTrace.Trace(TRACE, "root : " + _root + ", compiled forms : " + _compiledForms.size()
        + ", relationships : " + _relationships.size());
  }

  public void print(Context context) {
    for (String line : describe()) {
      System.out.println(line);
    }
    for (Map.Entry<String, String> relationship : _relationships.entrySet()) {
      System.out.println("  " + relationship.getKey() + " : " + relationship.getValue());
    }
  }

  public void releaseAllCfgFilters(Context context) {
    _binaries = null;
    _compiledForms.clear();
    _relationships.clear();
  }

  public String getInputFilterId(Context context) {
    return _sessionId;
  }

  /**
   * The regular filter keeps relPid when it lists it or has no keep part; the revision, when asked
   * for and present, must hold relPid too.
   */
  private boolean apply(String fromPid, String relPid, String toPid, String hasStaticMapping,
      String staticMappingCompiled, boolean regular, boolean revision) {
    Map<String, String> filter = read(compiledFormOf(fromPid));
    String keep = filter.get("FilterBinary");
    boolean kept = (!regular || keep.isEmpty() || Arrays.asList(keep.split(",")).contains(relPid))
        && (!revision || filter.get("ConfigurationRevisionPID").isEmpty()
            || Arrays.asList(filter.get("ConfigurationRevisionContent").split(",")).contains(relPid));
    record(fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, kept ? "TRUE" : "FALSE");
    return kept;
  }

  /** toPid gets the static mapping's compiled form where it applies, else fromPid's. */
  private void record(String fromPid, String relPid, String toPid, String hasStaticMapping,
      String staticMappingCompiled, String answer) {
    boolean staticMapped = "true".equalsIgnoreCase(hasStaticMapping) && "true".equalsIgnoreCase(_staticMapping);
    _compiledForms.put(toPid, staticMapped ? staticMappingCompiled : compiledFormOf(fromPid));
    _relationships.put(relPid, fromPid + " -> " + toPid + " : " + answer);
  }

  /** The compiled form known for pid, else the session's first binary ("" when there is none). */
  private String compiledFormOf(String pid) {
    String compiledForm = _compiledForms.get(pid);
    return null != compiledForm ? compiledForm : firstBinary();
  }

  private String firstBinary() {
    return null == _binaries || _binaries.isEmpty() ? "" : _binaries.get(0);
  }

  private boolean isThereBinaryWith(String part) {
    if (null != _binaries) {
      for (String binary : _binaries) {
        if (!read(binary).get(part).isEmpty()) {
          return true;
        }
      }
    }
    return false;
  }

  private static Map<String, String> read(String binary) {
    return ConfigServicesToolbox.getFilteringServices().getConfigurationRevisionInfoFromFilter(binary);
  }

  private List<String> describe() {
    return Arrays.asList("Session " + _sessionId,
        "  options : compoMatrix=" + _compoMatrix + " staticMapping=" + _staticMapping + " ERWithMatrix="
            + _erWithMatrix + " staticMappingOnInstance=" + _staticMappingOnInstance,
        "  root paths : " + _rootPaths,
        "  binaries : " + _binaries);
  }
}
