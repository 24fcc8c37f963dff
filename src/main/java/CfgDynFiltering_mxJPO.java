/*
 * Runs a sequence of text commands (init, run, release, releaseAll, print, printAll, log) against
 * configuration filtering sessions kept in a static concurrent map keyed by session id. mxMain
 * walks the argument array, and each command consumes its own arguments from it. The boolean
 * returned by each command is ANDed into one result, and the loop stops as soon as that result
 * turns false. init creates or reuses a session and initializes it; run derives
 * configuration-revision flags and picks a revision, effectivity, interface or buffering path on
 * the session. A session must exist through init before run, print or log use it, and release or
 * releaseAll drop it again.
 */
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.cfgdyn.CfgDynConfigSession;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Instances hold no state of their own. All sessions live in the static map, so they outlive a
 * single mxMain call and are shared by every instance in the same JVM.
 */
public class CfgDynFiltering_mxJPO {
  
  /** Constructor */
  public CfgDynFiltering_mxJPO(Context context, String[] args) {
  }
  
  
  /**
  * The main method.
  */
  @SuppressWarnings("unchecked")
  public String mxMain(Context context, String[] args) throws Exception
  {
    // Each explicit throw in this method calls TraceOut first, so the trace entry opened here is
    // closed on those exits as well as on the normal return.
    ConfigTrace.TraceIn("CfgDynFiltering", "mxMain");
    
    // Starts true and is only ever ANDed, so it ends false only if some command returned false.
    // With no arguments it is printAll's result.
    boolean result = true;
    String command = null;
    
    // print input arguments
    String inputLog = "Input arguments :";
    for (int i=0; i<args.length; ++i) {
      inputLog += " " + args[i];
    }
    ConfigTrace.Trace("CfgDynFiltering", inputLog);
    
    try
    {
      // With no arguments at all, every session is printed.
      if (args.length == 0) {
        result &= printAll(context);
      }
      else {
        int i=0;
        // After a command returns false, the remaining commands are skipped and the method returns
        // "FALSE".
        while (i<args.length && result) {
          // i moves past the command word here, and each branch takes its own arguments with i++.
          // A missing argument raises ArrayIndexOutOfBoundsException, which the catch below traces
          // and rethrows.
          command = args[i++];
          if ("init".equalsIgnoreCase(command)) {
            // The word after init is the session id. The keyword loop below runs to the end of
            // args, so every later word belongs to init and init can only be the last command.
            String sessionId = args[i++];
            List<String> rootPaths = null;
            List<String> binaryArgs = null;
            String currentArg = null;
            String compoMatrix=null;				
            String staticMapping=null;
            String erWithMatrix=null;
            String staticMappingOnInstance=null;
            // Each keyword switches currentArg, and the words that follow go to that keyword. For
            // example, "init S1 rootpath A B binary X" gives rootPaths [A, B] and binaryArgs [X].
            // For the single-valued keywords a later value overwrites an earlier one, so
            // "compoMatrix a b" leaves "b".
            for ( ; i<args.length; ++i) {
              if ("rootpath".equalsIgnoreCase(args[i])) {
                if (null != rootPaths) {
                  ConfigTrace.TraceOut("CfgDynFiltering");
                  throw new MatrixException("Arg rootpath already defined");
                }
                // The number of arguments is an upper bound on how many root paths can follow.
                rootPaths = new ArrayList<String>(args.length);
                currentArg = args[i];
              }
              else if ("binary".equalsIgnoreCase(args[i])) {
                if (null != binaryArgs) {
                  ConfigTrace.TraceOut("CfgDynFiltering");
                  throw new MatrixException("Arg binary already defined");
                }
                binaryArgs = new ArrayList<String>();
                currentArg = args[i];
              }
              else if ("compoMatrix".equalsIgnoreCase(args[i])) {
                if (null != compoMatrix) {
                  ConfigTrace.TraceOut("CfgDynFiltering");
                  throw new MatrixException("Arg compoMatrix already defined");
                }
                currentArg = args[i];
              }
              else if ("staticMapping".equalsIgnoreCase(args[i])) {
                if (null != staticMapping) {
                  ConfigTrace.TraceOut("CfgDynFiltering");
                  throw new MatrixException("Arg staticMapping already defined");
                }
                currentArg = args[i];
              }
              else if ("ERWithMatrix".equalsIgnoreCase(args[i])) {
                if (null != erWithMatrix) {
                  ConfigTrace.TraceOut("CfgDynFiltering");
                  throw new MatrixException("Arg ERWithMatrix already defined");
                }
                currentArg = args[i];
              }
              else if ("staticMappingOnInstance".equalsIgnoreCase(args[i])) {
                if (null != staticMappingOnInstance) {
                  ConfigTrace.TraceOut("CfgDynFiltering");
                  throw new MatrixException("Arg staticMappingOnInstance already defined");
                }
                currentArg = args[i];
              }
              else if (null == currentArg) {
                ConfigTrace.TraceOut("CfgDynFiltering");
                throw new MatrixException("Unexpected arg: " + args[i]);
              }
              else if ("rootpath".equalsIgnoreCase(currentArg)) {
                rootPaths.add(args[i]);
              }
              else if ("binary".equalsIgnoreCase(currentArg)) {
                binaryArgs.add(args[i]);
              }
              else if ("compoMatrix".equalsIgnoreCase(currentArg)) {
                compoMatrix = args[i];
              }
              else if ("staticMapping".equalsIgnoreCase(currentArg)) {
                staticMapping = args[i];
              }
              else if ("ERWithMatrix".equalsIgnoreCase(currentArg)) {
                erWithMatrix = args[i];
              }
              else if ("staticMappingOnInstance".equalsIgnoreCase(currentArg)) {
                staticMappingOnInstance = args[i];
              }
            }
            // binary must be followed by at least one value. rootpath with no values passes an
            // empty list, and a keyword that is absent passes null.
            if (null != binaryArgs) {
              if (binaryArgs.isEmpty()) {
                ConfigTrace.TraceOut("CfgDynFiltering");
                throw new MatrixException("Unexpected binary arg without value ");
              }
            }
            
            result &= init(context, sessionId, rootPaths, binaryArgs,compoMatrix,staticMapping,erWithMatrix,staticMappingOnInstance);
          }
          else if ("run".equalsIgnoreCase(command)) {
            // run takes exactly fifteen words after the command word, in this fixed order, and
            // parsing continues with the next command after them.
            String sessionId = args[i++];
            String fromPid = args[i++];
            String fromIsIrpc = args[i++];
            String relPid = args[i++];
            String toPid = args[i++];
            String hasConfigEffectivity = args[i++];
            String interfaceEffectivity = args[i++];
            String hasStaticMapping = args[i++];
            String staticMappingCompiled = args[i++];
            String irpcFromConfigContext = args[i++];
            String irpcToConfigContext = args[i++];
            String erFromConfigContext = args[i++];
            String erToConfigContext = args[i++];
            String erFromMatrix = args[i++];
            String erToMatrix = args[i++];
            // Handling Filter on Configuration Revision
            String configRevFromFlag = "FALSE";
            String configRevToFlag="FALSE";
            String erConfigRevFromFlag= "FALSE";
            String erConfigRevToFlag="FALSE";
            // When fromIsIrpc is TRUE, the configRev flags come from either the ER or the IRPC
            // config context. When it is FALSE, the erConfigRev flags come from the ER config
            // context or the ER matrix. Any other value leaves all four flags FALSE. For example,
            // fromIsIrpc=TRUE, irpcFrom=FALSE, erFrom=TRUE gives configRevFromFlag=TRUE.
            if(fromIsIrpc != null && fromIsIrpc.equalsIgnoreCase("TRUE")){
              if((erFromConfigContext!= null && erFromConfigContext.equalsIgnoreCase("TRUE")) || 
                   (irpcFromConfigContext!= null && irpcFromConfigContext.equalsIgnoreCase("TRUE"))){
                configRevFromFlag = "TRUE";
              }
              if((erToConfigContext!= null && erToConfigContext.equalsIgnoreCase("TRUE")) || 
                   (irpcToConfigContext!= null && irpcToConfigContext.equalsIgnoreCase("TRUE"))){
                configRevToFlag="TRUE";
              }
            }else if(fromIsIrpc!=null && fromIsIrpc.equalsIgnoreCase("FALSE")){
              if((erFromConfigContext!= null && erFromConfigContext.equalsIgnoreCase("TRUE")) || 
                   (erFromMatrix!= null && erFromMatrix.equalsIgnoreCase("TRUE"))){
                erConfigRevFromFlag= "TRUE";
              }
              if((erToConfigContext!= null && erToConfigContext.equalsIgnoreCase("TRUE")) || 
                   (erToMatrix!= null && erToMatrix.equalsIgnoreCase("TRUE"))){
                erConfigRevToFlag="TRUE";
                                                        }
            }
            // The four derived flags are passed in the positions of run's irpcFromConfigContext,
            // irpcToConfigContext, erFromConfigContext and erToConfigContext parameters. Inside
            // run those names therefore hold these flags, not the raw arguments, and erFromMatrix
            // and erToMatrix reach run only through them.
            result &= run(context, sessionId, fromPid, fromIsIrpc, relPid, toPid, hasConfigEffectivity, interfaceEffectivity, hasStaticMapping, staticMappingCompiled, configRevFromFlag, configRevToFlag, erConfigRevFromFlag, erConfigRevToFlag);
            ConfigTrace.Trace("CfgDynFiltering", "result : " + result);
          }
          else if ("release".equalsIgnoreCase(command)) {
            // release and print each take exactly one word, the session id.
            result &= release(context, args[i++]);
          }
          else if ("releaseAll".equalsIgnoreCase(command)) {
            result &= releaseAll(context);
          }
          else if ("print".equalsIgnoreCase(command)) {
            result &= print(context, args[i++]);
          }
          else if ("printAll".equalsIgnoreCase(command)) {
            result &= printAll(context);
          }
          else if ("log".equalsIgnoreCase(command)) {
            String sessionId = args[i++];
            // log goes through getSession, so an unknown id throws instead of being ignored.
            getSession(context, sessionId).display();
          }
          else if ("CfgDynFiltering".equalsIgnoreCase(command)) {
        	  // A word equal to the class name is skipped, so a leading program name in args does
        	  // no harm.
        	  ConfigTrace.Trace("CfgDynFiltering", "case where the first argument is equal to CfgDynFiltering, ignore and go to the next one");
          }
          else {
            ConfigTrace.TraceOut("CfgDynFiltering");
            throw new MatrixException("Unknown command : " + command);
          }
        }
      }
    }
    catch (ArrayIndexOutOfBoundsException e)
    {
      // Only index errors from running out of arguments are traced here. Other exceptions from the
      // commands propagate without this message.
      ConfigTrace.Trace("CfgDynFiltering", "Wrong number of arguments for command : " + command + " - " + e.toString().trim());
      ConfigTrace.TraceOut("CfgDynFiltering");
      throw e;
    }
    
    ConfigTrace.TraceOut("CfgDynFiltering");
    
    return result?"TRUE":"FALSE";
  }
  
  /**
  * All sessions, by sessionId
  */
  private static Map<String,CfgDynConfigSession> _mapSessions = new ConcurrentHashMap<String, CfgDynConfigSession>();
  
  /**
   * Returns the live map itself, so any change a caller makes to it changes the sessions this
   * class uses.
   */
  public static Map<String,CfgDynConfigSession> getAllSessions() {
    return _mapSessions;
  }
  
  /**
  * Return the established session identified by sessionId
  */
  private CfgDynConfigSession getSession(Context context, String sessionId) throws Exception {
    // Unlike the three-argument form, this one throws when no session is registered under the id.
    return getSession(context, sessionId, true);
  }
  
  /**
   * With mustExist false an unknown id yields null, which lets release treat an unknown id as
   * already released.
   */
  private CfgDynConfigSession getSession(Context context, String sessionId, boolean mustExist) throws Exception {
    CfgDynConfigSession session = _mapSessions.get(sessionId);
    
    if (null == session && mustExist) {
      throw new MatrixException("Config Session not found sessionId=" + sessionId);
    }
    
    return session;
  }
  
  /**
  * Create a new session, identified by sessionId, putting it into the Map.
  * If a session was already present it is returned.
  */
  private CfgDynConfigSession createSession(Context context, String sessionId,String compoMatrix,String staticMapping,String erWithMatrix,String staticMappingOnInstance) throws Exception {
    // An existing session for the id is reused, and the compoMatrix, staticMapping and ER options
    // given now are ignored. A second init with different options therefore keeps the first ones.
    CfgDynConfigSession session = _mapSessions.get(sessionId);
  
    if (null == session) {
      session = new CfgDynConfigSession(context, sessionId,compoMatrix,staticMapping,erWithMatrix,staticMappingOnInstance);
      _mapSessions.put(sessionId, session);
    }
    
    return session;
  }
  
  /**
  * Initialize a configuration session associated to an instance tree
  */
  private boolean init(Context context, String sessionId, List<String> rootPaths, List<String> binaryArgs,String compoMatrix,String staticMapping,String erWithMatrix,String staticMappingOnInstance) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "init");
    ConfigTrace.Trace("CfgDynFiltering", "sessionId             : " + sessionId);
    ConfigTrace.Trace("CfgDynFiltering", "rootPathInstancesUUID : " + rootPaths);
    ConfigTrace.Trace("CfgDynFiltering", "compiledFormList      : " + binaryArgs);
    // The session is put in the map before its init runs, so it stays registered even when init
    // returns false or throws.
    boolean init = createSession(context, sessionId,compoMatrix,staticMapping,erWithMatrix,staticMappingOnInstance).init(context, rootPaths, binaryArgs);
    ConfigTrace.TraceOut("CfgDynFiltering");
    return init;
  }
  
  /**
  * Release a configuration session
  */
  private boolean release(Context context, String sessionId) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "release");
    ConfigTrace.Trace("CfgDynFiltering", "sessionId : " + sessionId);
    
    // The session's filters are released before it is removed from the map. An unknown id is a
    // no-op that still returns true.
    CfgDynConfigSession session = getSession(context, sessionId, false);
    
    if (null != session) {
      session.releaseAllCfgFilters(context);
      _mapSessions.remove(sessionId);
    }
    
    ConfigTrace.TraceOut("CfgDynFiltering");

    return true;
  }

  /**
   * Release all configuration sessions
   */
  private boolean releaseAll(Context context) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "releaseAll");
    
    // Every session's filters are released first, then the whole map is emptied, so later run or
    // print calls on any id will throw.
    Iterator<CfgDynConfigSession> iter = _mapSessions.values().iterator();

    while (iter.hasNext()) {
      iter.next().releaseAllCfgFilters(context);
    }

    _mapSessions.clear();
    
    ConfigTrace.TraceOut("CfgDynFiltering");

    return true;
  }
  
  /**
  * Buffer a relationship or a reference
  */
  private boolean buffer(Context context, String sessionId, String fromPid, String relPid, String toPid, String hasStaticMapping, String staticMappingCompiled, String irpcFromConfigContext, String erFromConfigContext, String irpcToConfigContext, String erToConfigContext) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "buffer");
    
    // The extra trailing argument is always null from this call site. The buffer step always
    // reports true.
    getSession(context, sessionId).buffer(context, fromPid, relPid, toPid, hasStaticMapping,staticMappingCompiled, irpcFromConfigContext, erFromConfigContext, irpcToConfigContext, erToConfigContext, null);
    
    ConfigTrace.TraceOut("CfgDynFiltering");
    
    return true;
  }
  
  /**
  * Buffer and apply the filter on a relationship or a reference if needed
  */
  private boolean applyFilter(Context context, String sessionId, String fromPid, String relPid, String toPid, String hasStaticMapping, String staticMappingCompiled, String configRevOnFrom, String configRevOnTo) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "applyFilter");
    
    // The session decides whether the relationship passes the filter, and that boolean becomes
    // run's result.
    boolean applyFilter = getSession(context, sessionId).applyFilter(context, fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, configRevOnFrom, configRevOnTo);
    
    ConfigTrace.TraceOut("CfgDynFiltering");
    
    return applyFilter;
  }
  
  /**
  * ER buffer and apply the filter on an ER
  */
  private boolean applyFilterER(Context context, String sessionId, String fromPid, String reqPid, String toPid, String staticMappingCompiled, String erFromConfigContext, String erToConfigContext) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "applyFilterER");
    
    // Same as applyFilter, but for an ER. reqPid receives the relationship PID from run.
    boolean applyFilterER = getSession(context, sessionId).applyFilterER(context, fromPid, reqPid, toPid, staticMappingCompiled, erFromConfigContext, erToConfigContext);
    
    ConfigTrace.TraceOut("CfgDynFiltering");
    
    return applyFilterER;
  }
  
  /**
  * Buffer and apply the filter on a relationship or a reference if needed
  */
  private boolean run(Context context, String sessionId, String fromPid, String fromIsIrpc, String relPid, String toPid, String hasConfigEffectivity, String interfaceEffectivity, String hasStaticMapping, String staticMappingCompiled, String irpcFromConfigContext, String irpcToConfigContext, String erFromConfigContext, String erToConfigContext) throws Exception {
    ConfigTrace.TraceIn("CfgDynFiltering", "run");
    
    ConfigTrace.Trace("CfgDynFiltering", "sessionId                     : " + sessionId);
    ConfigTrace.Trace("CfgDynFiltering", "iBusinessObjectFromPID        : " + fromPid);
    ConfigTrace.Trace("CfgDynFiltering", "iBusinessObjectFromIsIRPC     : " + fromIsIrpc);
    ConfigTrace.Trace("CfgDynFiltering", "iRelationshipPID              : " + relPid);
    ConfigTrace.Trace("CfgDynFiltering", "iBusinessObjectToPID          : " + toPid);
    ConfigTrace.Trace("CfgDynFiltering", "iInstanceHasConfigEffectivity : " + hasConfigEffectivity);
    ConfigTrace.Trace("CfgDynFiltering", "iInterfaceEffectivity         : " + interfaceEffectivity);
    ConfigTrace.Trace("CfgDynFiltering", "iInstanceHasStaticMapping     : " + hasStaticMapping);
    ConfigTrace.Trace("CfgDynFiltering", "iInstanceStaticMappingCompiledForm\t\t: " + staticMappingCompiled);
    ConfigTrace.Trace("CfgDynFiltering", "iIRPCRefFromHasConfigContext  : " + irpcFromConfigContext);
    ConfigTrace.Trace("CfgDynFiltering", "iIRPCRefToHasConfigContext    : " + irpcToConfigContext);
    ConfigTrace.Trace("CfgDynFiltering", "iERRefFromHasConfigContext    : " + erFromConfigContext);
    ConfigTrace.Trace("CfgDynFiltering", "iERRefToHasConfigContext      : " + erToConfigContext);
    
    // Throws if init has not created this session.
    CfgDynConfigSession session = getSession(context, sessionId);
    session.isFlagExpandERWithMatrixActivated();
    
    session.display();
    
    boolean result = false;
    
    // Handling Filter on Configuration Revision
    if(session.isThereRegularFilter() && session.isThereConfigRevisionFilter() && !session.isThereSomeCompositionMatrix()){
      ConfigTrace.Trace("CfgDynFiltering","case with CfgRev filter with regular configuration filter and no composition matrix in the database");    
      
      String cfgRevFlag ="false";
      // Only the from-side flags decide cfgRevFlag here. The to-side flags are ignored in this
      // branch and the next one.
      if("true".equalsIgnoreCase(irpcFromConfigContext)){
        cfgRevFlag = "true";
      }else if ("true".equalsIgnoreCase(erFromConfigContext)){
        cfgRevFlag = "true";
      }
      result=session.applyCfgRevAndRegularFiltersWithNoCompMatrix(context, fromPid, relPid,  toPid, cfgRevFlag);
    }else if(!(session.isThereRegularFilter()) && (session.isThereConfigRevisionFilter())){
      ConfigTrace.Trace("CfgDynFiltering", "case with CfgRev filter without regular configuration filter");    
      
      String cfgRevFlag ="false";
      if("true".equalsIgnoreCase(irpcFromConfigContext)){
        cfgRevFlag = "true";
      }else if ("true".equalsIgnoreCase(erFromConfigContext)){
        cfgRevFlag = "true";
      }
      result = session.applyCfgRevFilter(context, fromPid,  relPid,  toPid, cfgRevFlag);
    }else if (hasConfigEffectivity.equalsIgnoreCase("true")) {
      result = applyFilter(context, sessionId, fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, irpcFromConfigContext, irpcToConfigContext);
    }
    else if (interfaceEffectivity.equalsIgnoreCase("true")) {
      result = applyFilterER(context, sessionId, fromPid, relPid, toPid, staticMappingCompiled, erFromConfigContext, erToConfigContext);
    }
    else {
      
      // Initialize from the root PID if needed before accessing the static mapping information
      session.initRootIfNeeded(context, fromPid, irpcFromConfigContext, erFromConfigContext);
      
      // The filter is applied only if the session has a Configuration Revision filter,
      // otherwise the relationship is only buffered.
      
      boolean hasConfigRevisionFilter = false;
      // A null or empty compiled form for fromPid leaves hasConfigRevisionFilter false, and the
      // relationship is then just buffered.
      String compiledForm = session.getCompiledForm(fromPid);
      
      if(compiledForm!=null && !compiledForm.isEmpty()){
        
        ConfigTrace.Trace("CfgDynFiltering", "The instance does not have an effectivity, check if there is a Configuration Revision in the filter");    
        hasConfigRevisionFilter = session.isThereConfigRevisionFilter();
      }

      // If a revision filter exists but none of the four flags is "true", result stays false,
      // which makes mxMain stop processing further commands.
      if ( hasConfigRevisionFilter ) {
        if ("true".equalsIgnoreCase(irpcFromConfigContext)||"true".equalsIgnoreCase(irpcToConfigContext)) {
          result = applyFilter(context, sessionId, fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, irpcFromConfigContext, irpcToConfigContext);				
        }
        else if ("true".equalsIgnoreCase(erFromConfigContext)||"true".equalsIgnoreCase(erToConfigContext)) {
          result = applyFilterER(context, sessionId, fromPid, relPid, toPid, staticMappingCompiled, erFromConfigContext, erToConfigContext);
        }
      }
      else {
          // Buffering always returns true, so this path never stops mxMain's loop.
          result = buffer(context, sessionId, fromPid, relPid, toPid, hasStaticMapping, staticMappingCompiled, irpcFromConfigContext, erFromConfigContext, irpcToConfigContext, erToConfigContext);
      }
    }
    
    ConfigTrace.Trace("CfgDynFiltering", "result : " + result);
    ConfigTrace.TraceOut("CfgDynFiltering");
    
    return result;
  }
  
  /**
  * Display the content of a session
  */
  private boolean print(Context context, String sessionId) throws Exception {
    // An unknown session id throws here, while printAll over an empty map prints nothing and
    // returns true.
    getSession(context, sessionId).print(context);
    return true;
  }
  
  /**
  * Display the content of all sessions
  */
  private boolean printAll(Context context) throws Exception {
    Iterator<CfgDynConfigSession> iter = _mapSessions.values().iterator();
    
    while (iter.hasNext()) {
      iter.next().print(context);
    }
    
    return true;
  }
}
