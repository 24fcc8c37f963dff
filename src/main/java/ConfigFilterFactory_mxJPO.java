/*
 * Creates, releases and prints named database filters backed by a dynamic configuration session
 * that the CfgDynFiltering program runs. mxMain reads a command line holding one or more commands,
 * sends each to a private method, stops at the first that returns false, and answers "TRUE" or
 * "FALSE". init checks the transaction and that the filter name is free, reads the activation
 * flags, starts the session through JPO.invoke, then builds the where clause and adds the filter.
 * release removes both the session and the filter. The session must exist before the where clause
 * is built, because the clause can be completed with the session's input filter id.
 */
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigServicesToolbox;
import com.dassault_systemes.vplm.config.appservices.interfaces.ConfigTrace;
import com.dassault_systemes.vplm.config.appservices.interfaces.IConfigCompositionMatrixActivation;
import com.dassault_systemes.vplm.config.appservices.interfaces.IConfigStaticMappingActivation;
import com.dassault_systemes.vplm.config.cfgdyn.CfgDynConfigSession;
import com.dassault_systemes.vplm.config.factory.ConfigCommonServicesFactory;
import com.dassault_systemes.vplm.config.interfaces.IConfigFlagManager;
import com.dassault_systemes.vplm.config.utilities.FilterWhereClauseBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class ConfigFilterFactory_mxJPO
{
	/**
	 * Serves both as the trace category and as the name of the program that every command is
	 * forwarded to, so changing it redirects all calls.
	 */
	private final String _PRGM_NAME_CFGDYNFILTERING = "CfgDynFiltering";


	/**
	 * Keeps no state: every command works only from the context and arguments passed to mxMain.
	 */
	public ConfigFilterFactory_mxJPO(Context context, String[] args)
	{
	}


	/**
	 * Entry point for execute program. With no arguments it behaves as printAll; otherwise it
	 * reads commands left to right, and each command consumes its own operands from the same
	 * index.
	 */
	public String mxMain(Context context, String[] args) throws Exception
	{
		ConfigTrace.TraceIn(_PRGM_NAME_CFGDYNFILTERING, "mxMain");
		// Builds one trace line holding every argument, separated by single spaces.
		String lTrace = "Input arguments :";
		for (int i = 0; i < args.length; i++)
			lTrace += " " + args[i];
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, lTrace);
		boolean lResult = true;
		String lCommand = null;
		String lMode = "default";
		try
		{
			// An empty argument list is the only case that prints all sessions without an explicit
			// command.
			if (args.length == 0)
			{
				lResult &= printAll(context);
			}
			else
			{
				int i = 0;
				// The loop ends when the arguments run out or when a command returns false, so
				// later commands are skipped after the first failure.
				while (i < args.length && lResult)
				{
					if (lResult)
					{
						//récupération de la commande
						lCommand = args[i++];
						// init reads options until the end of the array, so it must be the last
						// command on the line; anything after it is parsed as one of its options
						// or values.
						if ("init".equalsIgnoreCase(lCommand))
						{
							// A missing filter name raises ArrayIndexOutOfBoundsException, which
							// the catch below traces as a wrong argument count.
							String lFilterName = args[i++];
							List<String> lRootPaths = null;
							List<String> lBinaries = null;
							String lOption = null;
							//lecture des options
							while (i < args.length)
							{
								// A repeated rootpath or binary keyword is rejected rather than
								// merged, so each list is filled by exactly one run of values.
								if ("rootpath".equalsIgnoreCase(args[i]))
								{
									if (null != lRootPaths)
									{
										ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
										throw new MatrixException("Arg rootpath already defined");
									}
									// From here until the next keyword, bare values go to the list
									// named by lOption.
									lRootPaths = new ArrayList<String>(args.length);
									lOption = args[i];
								}
								else if ("binary".equalsIgnoreCase(args[i]))
								{
									if (null != lBinaries)
									{
										ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
										throw new MatrixException("Arg binary already defined");
									}
									lBinaries = new ArrayList<String>();
									lOption = args[i];
								}
								else if ("mode".equalsIgnoreCase(args[i]))
								{
									// mode takes the very next argument as its value; if mode is
									// the last argument, this read overflows and is reported as a
									// wrong argument count.
									i++;
									lMode = args[i];
								}								
								else
								{
									if (null != lOption)
									{
										if ("rootpath".equalsIgnoreCase(lOption))
										{
											lRootPaths.add(args[i]);
										}
										else if ("binary".equalsIgnoreCase(lOption))
										{
											lBinaries.add(args[i]);
										}
										//sinon, on ignore
									}
									//cas où l'utilisateur ne spécifie pas binary ou rootpath
									else if ((3 == args.length) || (5 == args.length))
									{
										// Arrays.asList returns a fixed-size list, and a later
										// bare value replaces this list instead of adding to it.
										lBinaries = Arrays.asList(args[i]);
									}
									else
									{
										ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
										throw new MatrixException("Unexpected arg: "+ args[i]);
									}
								}
								i++;
							}
							//binary sans valeurs
							if (null != lBinaries && lBinaries.isEmpty())
							{
								ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
								throw new MatrixException("Unexpected binary arg without value");								
							}
							//appel de la méthode pour initialiser les données propres à filterName
							lResult &= init(context, lFilterName, lRootPaths, lBinaries, lMode);
						} // end if init
						else if ("release".equalsIgnoreCase(lCommand))
						{
							// Each of these commands consumes at most one operand; a missing
							// operand overflows the array and ends in the catch below.
							lResult &= release(context, args[i++]);
						}
						else if ("releaseAll".equalsIgnoreCase(lCommand))
						{
							lResult &= releaseAll(context);
						}
						else if ("print".equalsIgnoreCase(lCommand))
						{
							lResult &= print(context, args[i++]);
						}
						else if ("printAll".equalsIgnoreCase(lCommand))
						{
							lResult &= printAll(context);
						}
						else if ("ConfigFilterFactory".equalsIgnoreCase(lCommand))
						{
							// Lets the caller put the program name first on the line without it
							// being treated as an unknown command.
							ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "case where the first argument is equal to ConfigFilterFactory, ignore and go to the next one");
							//rien a faire - on ignore le nom du programme et on poursuit
						}
						else
						{
							ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
							throw new MatrixException("Unknown command : " + lCommand);
						}
					} // end if (lResult)
				}
			}
		}
		//catch si nombre de paramètres fourni insuffisant
		catch(ArrayIndexOutOfBoundsException e)
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "Wrong number of arguments for command : " + lCommand + " - " + e.toString().trim());
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			throw e;
		}
		//pour tout autre problème, on relance l'exception
		catch (Exception e)
		{
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			throw e;
		}		

		ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
		// The result is only the combined status of the commands that ran; errors are thrown,
		// never reported as "FALSE".
		return lResult ? "TRUE" : "FALSE";
	} // end method mxMain


	/**
	 * Returns false only when the session program does not answer "TRUE". Every other failure
	 * throws: a bad transaction, a name already in use, or a failed add.
	 */
	private boolean init(Context context, String filterName, List<String> rootPaths, List<String> binaries, String mode) throws Exception
	{
		ConfigTrace.TraceIn(_PRGM_NAME_CFGDYNFILTERING, "init");
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "filterName : "+ filterName);		
		ConfigTrace.StackTrace(_PRGM_NAME_CFGDYNFILTERING, 10);	
		MQLCommand mql = new MQLCommand();			
		mql.open(context);
		String msg = null;
		Context.TransactionType transactionInfos = context.getTransactionInfo();
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "TransactionType : "+ transactionInfos);
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "Current user    : "+ context.getUser());
		// Only inactive and read-only transactions are refused; aborting, update and any other
		// type go ahead.
		switch(transactionInfos)
		{
		case TRANSACTION_TYPE_INACTIVE:
			msg = "The current transaction is inactive, expand cannot be executed";
			break;
		case TRANSACTION_TYPE_ABORTING:
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING,"The current transaction is in aborting mode, expand is now under way");
			break;
		case TRANSACTION_TYPE_READ:
			msg = "The current transaction is read only, expand cannot be executed";
			break;
		case TRANSACTION_TYPE_UPDATE:
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING,"The current transaction is in read write mode, expand is now under way");
			break;
		default:
			break;
		}
		if(msg != null)
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, msg);
			mql.close(context);
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			throw new Exception(msg);
		}
		//---------------------------------------------------------
		//step 1  check if filterName is already present or not
		//vérification que le filtre n'est pas déjà présent
		boolean lReturnedOk = mql.executeCommand(context, "list filter $1", new String[] {filterName});
		String lResultList = mql.getResult();
		String lErrorList = mql.getError();
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "checking filter name unicity, list filter return status : " + lReturnedOk);
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                              list filter result        : <" + lResultList + ">");
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                              list filter error         : <" + lErrorList + ">");
		// The decision rests on the text of the list result, not on its status: any non-empty
		// output means a filter of that name already exists.
		if (null != lResultList && !lResultList.isEmpty())
		{
			String lMessage = "The filter " + filterName + " already exists, it must be unique, expand cannot be executed";
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, lMessage);
			mql.close(context);
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			throw new Exception(lMessage);
		}

		//---------------------------------------------------------
		//step 2 check activation flag
		boolean lStaticMappingActivated = false;
		boolean lCompositionMatrixActivated = false;
		boolean lStaticMappingOnInstance = false;
		boolean lCompositionMatrixEnabledERS = false;
		// When this environment variable is set, whatever its value, all four flags stay false and
		// no activation parameters are read.
		if (null == System.getenv("CFG_BypassStaticMappingCompoMatrix"))
		{
			IConfigStaticMappingActivation lStaticMapParam = ConfigServicesToolbox
					.getStaticMappingActivationParam();
			IConfigCompositionMatrixActivation lCompoMatParam = ConfigServicesToolbox
					.getCompositionMatrixActivationParam();
			if (lStaticMapParam.isStaticMappingEnabled(context))
			{
				ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The flag tells us that it is allowed to deal with static mapping");
				lStaticMappingActivated = true;
				//check if we have to search staticmapping on the InstanceConfiguration or on the Instance itself
				IConfigFlagManager lStaticMappingPathFlag = ConfigCommonServicesFactory.getConfigFlagManager(IConfigFlagManager.ConfigFlagEnum.CFG_STATIC_MAPPING_PATH);
				// This flag is looked up only when static mapping is enabled, so
				// staticMappingOnInstance is never true without staticMapping.
				lStaticMappingOnInstance = lStaticMappingPathFlag.isFlagExisting(context);
				if(lStaticMappingOnInstance)
				{
					ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The flag tells us that the static mapping will be fetched on the instance itself rather than on the InstanceConfiguration");
				}
			}
			else ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The flag tells us that it is not necessary to take static mapping into account");
			if (lCompoMatParam.isCompositionMatrixEnabled(context))
			{
				ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The flag tells us that it is allowed to deal with composition matrix");
				lCompositionMatrixActivated = true;
			}
			else ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The flag tells us that it is not necessary to take composition matrix into account");
			//Option Matrices de composition sur les structures applicatives
			if(lCompositionMatrixActivated)
			{
				// The status must equal "Enabled" exactly, case included; any other text leaves ER
				// structures unchecked.
				if((ConfigServicesToolbox.getExpandERWithMatrixParam().getExpandERWithMatrixActivationStatus(context)).equals("Enabled"))
				{
					lCompositionMatrixEnabledERS = true;
					ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "will check possible composition matrix on ER structures");
				}
				else
				{
					lCompositionMatrixEnabledERS = false;
					ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "there are composition matrix in the database but will not check their impact on ER structures");
				}
			}
			else
			{			
				ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "no need to worry about possible composition matrix on ER structures");
				lCompositionMatrixEnabledERS = false;
			}
		} // end if bypass

		//---------------------------------------------------------
		//step 3 getConfigurationRevisionPid
		String lConfigurationRevisionPid = null;
		boolean lHasFilterModel = false;
		if(binaries!=null&&!binaries.isEmpty())
		{
			// Only the first binary is examined for a configuration revision PID and a filter
			// binary; empty strings count as absent.
			Map<?, ?> lFilteringServicesResult = ConfigServicesToolbox.getFilteringServices().getConfigurationRevisionInfoFromFilter(binaries.get(0));
			String lCfgRevPid = (String) lFilteringServicesResult.get("ConfigurationRevisionPID");
			if(lCfgRevPid!=null&&!lCfgRevPid.isEmpty())lConfigurationRevisionPid = lCfgRevPid;	
			String lFilterModel= (String) lFilteringServicesResult.get("FilterBinary");
			if(lFilterModel!=null&&!lFilterModel.isEmpty())lHasFilterModel = true;
		}

		// A PID found in the filter forces ER-structure checking on, even when the bypass variable
		// kept it off or the composition matrix is disabled.
		if(lConfigurationRevisionPid!=null)
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "There is a configurationRevisionPID in the filter, so we need to check if the parent references have Models attached or not");
			lCompositionMatrixEnabledERS = true;
		}
		//---------------------------------------------------------
		//step 4  create session call of JPO for session creation

		//set up the session
		boolean lReturn = false;
		// The list reads: program name, init, filter name, optional rootpath and binary groups,
		// then four keyword and value pairs. With binary b and all flags off it holds
		// CfgDynFiltering init F binary b compoMatrix false staticMapping false ERWithMatrix false
		// staticMappingOnInstance false.
		List<String> lArgs = new ArrayList<String>();
		lArgs.add(_PRGM_NAME_CFGDYNFILTERING);
		lArgs.add("init");
		//argument filter reference/name
		lArgs.add(filterName);
		if (null != rootPaths && !rootPaths.isEmpty())
		{
			//argument rootpath
			lArgs.add("rootpath");
			lArgs.addAll(rootPaths);
		}
		if (null != binaries && !binaries.isEmpty())
		{
			//argument binary
			lArgs.add("binary");
			lArgs.addAll(binaries);
		}
		//argument compoMatrix
		lArgs.add("compoMatrix");
		if (lCompositionMatrixActivated)
			lArgs.add("true");
		else
			lArgs.add("false");
		//argument staticMapping
		lArgs.add("staticMapping");
		if (lStaticMappingActivated)
			lArgs.add("true");
		else
			lArgs.add("false");
		//argument lCompositionMatrixEnabledERS
		lArgs.add("ERWithMatrix");
		if(lCompositionMatrixEnabledERS)lArgs.add("true");
		else lArgs.add("false");
		//argument staticMappingOnInstance
		lArgs.add("staticMappingOnInstance");
		if(lStaticMappingOnInstance)lArgs.add("true");
		else lArgs.add("false");
		//command text, only traced: the program is called through JPO.invoke
		StringBuffer lCommand = new StringBuffer("execute program");
		// Produces one placeholder per argument; the 13 arguments of the example above give
		// execute program $1 through $13 followed by a semicolon.
		for (int i=1; i<= lArgs.size(); i++)
		{
			lCommand.append(" $");
			lCommand.append(i);
		}
		lCommand.append(";");
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "calling executeCommand : " + lCommand.toString());
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                  with : " + lArgs.toString());
		String result = "FALSE";
		try
		{
			// Any Throwable from the call is traced and swallowed, so result stays "FALSE" and
			// init returns false instead of throwing.
			result = (String)JPO.invoke(context, _PRGM_NAME_CFGDYNFILTERING, null, "mxMain", lArgs.toArray(new String[]{}), String.class);
		}
		catch (Throwable T)
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING,"error while calling "+_PRGM_NAME_CFGDYNFILTERING);
		}

		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "calling invoke done with result (string)  : " + result);
		// Only the exact string "TRUE" counts as success.
		lReturn = "TRUE".equals(result);
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "calling invoke done with status (boolean) : " + lReturn);


		if (!lReturn)
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "execute program " + _PRGM_NAME_CFGDYNFILTERING + " init failed");
			mql.close(context);
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			return (false);
		}

		//---------------------------------------------------------
		//step 5 set up the filter
		String lFilterWhereClause = buildFilterWhereClause(context, filterName, binaries,
				lStaticMappingActivated,
				lCompositionMatrixActivated,
				mode,
				lConfigurationRevisionPid, 
				lHasFilterModel,
				lCompositionMatrixEnabledERS);

		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "[CFG][Factory] Filter Where Clause : " + lFilterWhereClause);
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING,
				"calling executeCommand : add filter " + filterName + " appliesto rel both type * where " + lFilterWhereClause);

		// The filter applies to relationships in both directions, for every type, with the built
		// clause as its condition.
		lReturnedOk = mql.executeCommand(context, "add filter $1 appliesto rel both type $2 where $3",
				new String[] {filterName, "*", lFilterWhereClause});

		String lResultString = mql.getResult();
		String lErrorString = mql.getError();

		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "ordering filter creation, add filter return status : " + lReturnedOk);
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                          add filter result        : <" + lResultString + ">");
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                          add filter error         : <" + lErrorString + ">");

		// The session created in step 4 is released when the add fails.
		if (!lReturnedOk)
		{
			// The status of this release call is not examined; the thrown exception carries the
			// error from the add only.
			mql.executeCommand(context, "execute program $1 $2 $3;", new String[] {_PRGM_NAME_CFGDYNFILTERING, "release", filterName});
			mql.close(context);
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			throw new MatrixException("Unable to add filter " + filterName + ": " + lErrorString.trim());
		}
		mql.close(context);
		ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
		return true;
	} // end method init


	/**
	 * The filter name arrives here as sid and is used as the key for the session lookup.
	 */
	private String buildFilterWhereClause(Context ctx, String sid, List<String> binaries,
			boolean isStaticSelector, boolean isCompoMatSelector, String iMode, String configurationRevisionPid, 
			boolean lHasFilterBinary, boolean lCompositionMatrixEnabledERS) throws MatrixException
	{
		ConfigTrace.TraceIn(_PRGM_NAME_CFGDYNFILTERING, "buildFilterWhereClause");

		// The shared builder returns the clause; this method's only extra step is filling in the
		// placeholder.
		String sidClause = FilterWhereClauseBuilder.buildFilterWhereClause(ctx, sid, binaries, isStaticSelector, isCompoMatSelector, iMode, configurationRevisionPid, lHasFilterBinary, lCompositionMatrixEnabledERS);
		// PseudoSEL de depart dans le Filter
		if (sidClause.contains("%filterId%"))
		{
			// Relies on init having already created the session under this name; the session's
			// input filter id replaces the placeholder.
			CfgDynConfigSession sess = CfgDynFiltering_mxJPO.getAllSessions().get(sid);
			String pseudoSEL = sess.getInputFilterId(ctx);
			// Every occurrence of the placeholder is replaced by the same id.
			sidClause = sidClause.replaceAll("%filterId%", pseudoSEL);
		}

		ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
		return sidClause;
	} // end method buildFilterWhereClause


	/**
	 * Always attempts the delete, even when no filter is listed, and throws only after the MQL
	 * command is closed.
	 */
	private boolean release(Context context, String filterName) throws MatrixException
	{
		ConfigTrace.TraceIn(_PRGM_NAME_CFGDYNFILTERING, "release");
		boolean lResult = true;
		MatrixException lException = null;

		MQLCommand mql = new MQLCommand();
		mql.open(context);

		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "Current user                                         : " + context.getUser());

		//step1 :  check if filter is already present or not
		boolean lReturnedOk = mql.executeCommand(context, "list filter $1", new String[] {filterName});
		String lResultList = mql.getResult();
		String lErrorList = mql.getError();

		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "checking filter existence, list filter return status : " + lReturnedOk);
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                           list filter result        : <" + lResultList + ">");
		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "                           list filter error         : <" + lErrorList + ">");

		// The session is released only when the filter is listed; an absent filter is not an error
		// at this point.
		if (null != lResultList && !lResultList.isEmpty())
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The filter " + filterName + " exists, it can be deleted");
			//step2 (option) call of JPO for session destruction
			if(!mql.executeCommand(context, "execute program $1 $2 $3;", new String[] {_PRGM_NAME_CFGDYNFILTERING, "release", filterName}))
			{
				ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "Unable to release filter session " + filterName);
				// The session error is stored instead of thrown, so the filter delete below still
				// runs.
				lException = new MatrixException(mql.getError().trim());
			}
		}
		//sinon, pas d'erreur
		else
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "The filter " + filterName + " does not exist, it cannot be deleted");

		//step3 filter destruction
		if (!mql.executeCommand(context, "delete filter $1;", new String[] {filterName}))
		{
			ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "Unable to delete filter " + filterName);
			// When both steps fail, the session-release error is the one thrown.
			if (null == lException)
				lException = new MatrixException(mql.getError().trim());
		}

		ConfigTrace.Trace(_PRGM_NAME_CFGDYNFILTERING, "the filter " + filterName + " is now deleted");
		mql.close(context);

		if (null != lException)
		{
			ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
			throw lException;
		}

		ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);

		return lResult;
	} // end method release


	/**
	 * Returns true whatever the forwarded command does, because its status is not examined.
	 */
	private boolean releaseAll(Context context) throws MatrixException
	{
		ConfigTrace.TraceIn(_PRGM_NAME_CFGDYNFILTERING, "releaseAll");
		boolean lResult = true;

		MQLCommand mql = new MQLCommand();
		mql.open(context);

		mql.executeCommand(context, "execute program $1 $2;", new String[] {_PRGM_NAME_CFGDYNFILTERING, "releaseAll"});
		mql.close(context);

		ConfigTrace.TraceOut(_PRGM_NAME_CFGDYNFILTERING);
		return lResult;
	} // end method releaseAll


	/**
	 * Forwards print for one filter name; the command's status is not examined, so the result is
	 * always true.
	 */
	private boolean print(Context context, String filterName) throws Exception
	{
		boolean lResult = true;
		MQLCommand mql = new MQLCommand();
		mql.open(context);
		mql.executeCommand(context, "execute program $1 $2 $3;", new String[] {_PRGM_NAME_CFGDYNFILTERING, "print", filterName});
		mql.close(context);
		return (lResult);
	} // end method print

	/**
	 * Forwards printAll to the session program and, like print, always returns true.
	 */
	private boolean printAll(Context context) throws Exception
	{
		boolean lResult = true;
		MQLCommand mql = new MQLCommand();
		mql.open(context);
		mql.executeCommand(context, "execute program $1 $2;", new String[] {_PRGM_NAME_CFGDYNFILTERING, "printAll"});
		mql.close(context);
		return (lResult);
	} // end method printAll
} // end class ConfigFilterFactory_mxJPO
