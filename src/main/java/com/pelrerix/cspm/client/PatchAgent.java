/*
 * Schedules patch checks for the client. The constructor confirms the process may change
 * machine-wide settings and computes the next poll time. When polling is on, it dispatches a first
 * "checkVersion" event and starts a worker thread on run. Each minute the worker dispatches
 * "checkVersion" once the poll time has passed, then reschedules one day or one week ahead at an
 * hour and minute drawn by CspmClientUtil. It dispatches "getPatchFile" whenever PatchUpgrader
 * reports a new patch that is allowed and due. State is shared through the static enabled flag,
 * the nextPollTime string and PatchUpgrader's static values.
 */
package com.pelrerix.cspm.client;

import java.io.IOException;
import java.util.Calendar;

import com.pelrerix.cspm.common.support.SystemInfo;

public class PatchAgent extends HttpService implements Runnable {
  // Specially crafted command used to determine if we have permission
  // to elevate our privileges.
  private static final String setxEnableCommand = "setx.exe CSPM_HAS_ELEVATED_PRIVILEGES 1 /M";
  // Try again with xp-specific app
  private static final String setxEnableBundledCommand = "\\cspmclient\\bin\\setx_winxp.exe CSPM_HAS_ELEVATED_PRIVILEGES 1 /M";
  /**
   * The disable commands clear the variable the enable commands set, so the privilege probe leaves
   * no setting behind.
   */
  private static final String setxDisableCommand = "setx.exe CSPM_HAS_ELEVATED_PRIVILEGES \"\" /M";
  private static final String setxDisableBundledCommand = "\\cspmclient\\bin\\setx_winxp.exe CSPM_HAS_ELEVATED_PRIVILEGES \"\" /M";

  /**
   * The next server poll time; null when polling is disabled.
   */
  private String nextPollTime = null;

  /**
   * Sleep between passes of run, one minute. It is protected so subclasses loop at the same pace.
   */
  protected int pollIntervalMillis = 60000;

  private String checkSchedule;
  private EventDispatcher2 dispatcher;

  private Thread worker = null;

  private static boolean elevatedPrivileges;
  /**
   * Set by the constructor from the privilege probe; it is true on systems other than Windows.
   */
  public static boolean enabled = false;
  
	public PatchAgent() {
		super((byte) 0);

        Logger2.logInfo("PatchAgent::PatchAgent", "Package install directory: " + Configuration.optDirectory + ". Package operational directory: " +  
                        Configuration.cspmClientHome + ". Package version: " + Configuration.clientVersion);
		// This is an assignment, not a comparison: enabled takes the probe's result. Without
		// elevated rights no poll time is set and no thread starts.
		if (enabled = hasElevatedWindowsPrivileges()) { 	          
      // set nextPollTime
		  setNextPollTime();
  		// A null time means the frequency is "never" or unrecognized, and the agent then stays
  		// idle with no dispatcher.
  		if (nextPollTime != null) {				
  			// start querying for patches
  			dispatcher = EventDispatcher2.getInstance();
  			// dispatch initial version check
  			{
  				final ClientEvent initialCheck = new ClientEvent(this);
  				initialCheck.setEventName("checkVersion");
  				// dispatcher is assigned before the worker starts, so the worker's dispatch calls
  				// find it set.
  				dispatcher.dispatchScriptEvent(initialCheck);
  			}
  			worker = new Thread(this);
  			worker.start();
  		}
		}
	}

	private Thread getThread() {
	  return worker;
	}

	private static boolean hasElevatedWindowsPrivileges() {

		// Outside Windows no probe runs and the agent is treated as privileged.
		if (! SystemInfo.isWindows) {
			// we are on non-windows system, return true
			return true;
		}
		boolean ret = false;
		boolean triedBundled = false;
		try {
			// 1st, try to set a system variable
			Integer elevatedSet = runCommand(setxEnableCommand.split(" "));
			// A nonzero exit code means setx could not write the machine-wide (/M) variable, which
			// is taken as lacking admin rights.
			if (elevatedSet == null || 0 != elevatedSet.intValue()) {
				Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
						"Command failed: " + setxEnableCommand + ", return value: " + elevatedSet + " " +
								      "(PatchAgent service disabled due to lack of " +
								      "Admin or elevated privileges).");
			} else {
				Logger2.logInfo("ProcessPatch::hasElevatedWindowsPrivileges",
						"Command succeeded: " + setxEnableCommand + ", return value: " + elevatedSet + " " +
								  "(PatchAgent service enabled due to availability of " +
								  "Admin or elevated privileges).");
				ret = true;
			}
		} catch (IOException ioE) {
			// An IOException from exec means setx.exe could not be started, so the bundled program
			// under the whitebox home directory is tried once.
			Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
					           "Command failed: " + setxEnableCommand + ", error: " + ioE.getMessage() + " " +
					           "(System setx.exe command not found, trying bundled setx.exe command next).");
			// Try again with xp-specific app
      String specifiedCommand = Configuration.getWhiteboxHomeDirectory() + setxEnableBundledCommand;
      // An argument list, so a home directory with spaces stays one program path.
      String[] bundledArgs = setxEnableBundledCommand.split(" ");
      bundledArgs[0] = Configuration.getWhiteboxHomeDirectory() + bundledArgs[0];
      // Tells the finally block which disable command to run.
      triedBundled = true;
			try {
				Integer bundledElevatedSet = runCommand(bundledArgs);
				if (bundledElevatedSet == null || 0 != bundledElevatedSet.intValue()) {
					Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
							"Command failed: " + specifiedCommand + ", return value: " + bundledElevatedSet + " " +
									  "(PatchAgent service disabled due to lack of " +
									  "Admin or elevated privileges).");
				} else {
					Logger2.logInfo("ProcessPatch::hasElevatedWindowsPrivileges",
							"Command succeeded: " + specifiedCommand + ", return value: " + bundledElevatedSet + " " +
								    "(PatchAgent service enabled due to availability of " +
								    "Admin or elevated privileges).");
					ret = true;
				}
			} catch (IOException ioE2) {
				// With neither program usable, the agent stays disabled.
				Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
						"Command failed: " + specifiedCommand + ", error: " + ioE2.getMessage() + " " +
							    "(PatchAgent service disabled due to missing " +
							    "setx.exe required for upgrade).");
				ret = false;
			} catch (InterruptedException iE2) {
				Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
						"Command failed: " + specifiedCommand + ", error: " + iE2.getMessage() + " " +
							    "(PatchAgent service disabled due to interrupted execution of bundled setx.exe command).");
				ret = false;
			}
		} catch (InterruptedException iE) {
			// An interrupted wait for the system setx disables the agent without trying the
			// bundled program.
			Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
					           "Command failed: " + setxEnableCommand + ", error: " + iE.getMessage() + " " +
					           "(PatchAgent service disabled due to interrupted execution of system setx.exe command).");
			ret = false;
		} finally {
			// Runs only after a successful probe, whichever branch succeeded. A failure while
			// clearing is logged and does not change the result.
			if (ret) {
				try {
					// clear our environment variable
					Integer envSet = null;
					if (triedBundled) {
						envSet = runCommand(setxDisableBundledCommand.split(" "));
						if (envSet == null || 0 != envSet.intValue()) {
							Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
									           "Command failed: " + setxDisableBundledCommand + ", return value: " + envSet + ".");
						}
						Logger2.logInfo("ProcessPatch::hasElevatedWindowsPrivileges",
								        "Command succeeded: " + setxDisableBundledCommand + ", return value: " + envSet + ".");
					} else {
						envSet = runCommand(setxDisableCommand.split(" "));
						if (envSet == null || 0 != envSet.intValue()) {
							Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
									           "Command failed: " + setxDisableCommand + ", return value: " + envSet + ".");
						}
						Logger2.logInfo("ProcessPatch::hasElevatedWindowsPrivileges",
								        "Command succeeded: " + setxDisableCommand + ", return value: " + envSet + ".");
					}
				} catch (IOException ioE) {
					Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
									   "Command failed: " + (triedBundled ? setxDisableBundledCommand : setxDisableCommand) + ", error: " + ioE.getMessage() + " " +
									   "(System setx.exe command not found).");

				} catch (InterruptedException iE) {
					Logger2.logWarning("ProcessPatch::hasElevatedWindowsPrivileges",
									   "Command failed: " + (triedBundled ? setxDisableBundledCommand : setxDisableCommand) + ", error: " + iE.getMessage() + " " +
									   "(System setx.exe command was interrupted).");
				}
			}
		}
		return ret;
	}

	/**
	 * Runs the program and arguments of the list. Blocks until the process exits, with no timeout.
	 * destroy in finally also covers an interrupted waitFor.
	 */
	private static Integer runCommand(String[] a_command) throws IOException, InterruptedException {
		Process process = null;

		try {
			Runtime runtime = Runtime.getRuntime();
			// exec with an array passes each element as one argument, with no shell parsing.
			process = runtime.exec(a_command);

			// waitFor returns the process exit code, boxed here for the callers' comparisons.
			return new Integer(process.waitFor());
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	private PatchAgent(final byte marker) {
		super((byte) 0);
	}

	/**
	 * Sets nextPollTime from Configuration.patchUpdateFrequency. For example, called at 14:05:30 with "daily", hour 3
	 * and minute 17, it gives tomorrow at 03:17:30. "weekly" adds 7 days instead.
	 */
	public final void setNextPollTime() {
		// create nextPollTime
		int randomHour = CspmClientUtil.genRandomHour(Integer.parseInt(Configuration.pollStartHour), Integer.parseInt(Configuration.pollEndHour));
		// The current time's seconds and milliseconds stay in the result; only hour and minute are
		// replaced below.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		// equals is case-sensitive, so "Daily" falls into the unrecognized branch and disables
		// polling.
		if (Configuration.patchUpdateFrequency.equals("daily")) {
			calendar.add(Calendar.DATE, 1);
		} else if (Configuration.patchUpdateFrequency.equals("weekly")) {
			calendar.add(Calendar.DATE, 7);
		} else if (Configuration.patchUpdateFrequency.equals("never")) {
			// don't use this PatchAgent
			Logger2.logInfo("PatchAgent::setNextPollTime",
			        "Patch checking frequency is 'never' (PatchAgent thread is disabled).");
			this.nextPollTime = null;
			return;
		} else {
			Logger2.logSevere("PatchAgent::setNextPollTime",
			        "Unrecognized Patch Checking schedule, check your config file and restart the Client Daenmon");
			this.nextPollTime = null;
			return;
		}
		// Set after adding days, so the poll lands on the target day at the drawn hour and minute,
		// not at the current time of day.
		calendar.set(Calendar.HOUR_OF_DAY, randomHour);
		calendar.set(Calendar.MINUTE, CspmClientUtil.genRandomMinute());

		// Kept as text in the CspmClientUtil.dateToString form, which isPollDue passes to
		// CspmClientUtil.isBeforeNow.
		this.nextPollTime = CspmClientUtil.dateToString(calendar.getTime());
		Logger2.logFine("PatchAgent::setNextPollTime", "Next CSPM Server poll time: " + this.nextPollTime + ". Patch download time: "
		        + PatchUpgrader.getPatchDownloadTime() + ". New patch exist indicator: " + PatchUpgrader.isNewPatchAvailable() + ". Use download schedule indicator: "
		        + PatchUpgrader.getUseDownloadSchedule() + ". Patch download allowed: " + PatchUpgrader.isPatchDownloadAllowed());
	}

	public void run() {
		Logger2.logInfo("PatchAgent::run", "Start thread");
		
		// With Configuration.environmentName equal to "test", one getPatchFile is dispatched and the thread
		// ends.
		if (Configuration.environmentName.equals("test")) {
			// Only this dispatch runs; no version check comes before it.
			dispatchGetPatchFile();
		} else {
		  while (true) {
  		  runScheduledChecks();
  			// sleep 
  			try {
  				// Interruption or any other exception from sleep is logged, and the loop then
  				// continues.
  				Thread.sleep(this.pollIntervalMillis);
  			} catch (Exception mye) {
  				Logger2.logFine("PatchAgent::run", "Exception: " + mye.getLocalizedMessage());
  			}
  		}
		}
	}

  /**
   * Do any scheduled operations to check for patches 
   */
	private void runScheduledChecks() {
	  // Rescheduling right after the dispatch moves nextPollTime to a later day. Without it, each
	  // one-minute pass would dispatch another checkVersion.
	  if (isPollDue()) {
  		// if nextPollTime already passed, contact CSPM Server
  		Logger2.logInfo("PatchAgent::controller", "About to dispatch regularly scheduled checkVersion command");
  		dispatchCheckVersion();
  		setNextPollTime();
		}
		// if(patch downloading is allowed && patch downloading schedule is already set && current time is later than patch downloading time
		// && new patch available) THEN try to download it
		if (PatchUpgrader.isNewPatchAvailable() && isPatchDownloadDue()
		        && PatchUpgrader.isPatchDownloadAllowed()) {
		  Logger2.logInfo("PatchAgent::controller", "About to dispatch regularly scheduled getPatch command");
			dispatchGetPatchFile();
		}
	}

	/**
	 * @return Does nextPollTime already pass the current local(client) time (TRUE) or not(FALSE)
	 */
	protected final boolean isPollDue() {
		boolean result = false;

		if (CspmClientUtil.isBeforeNow(this.nextPollTime)) {
			result = true;
		}
		return result;
	}

	protected static boolean isPatchDownloadDue() {
		boolean result = false;

		// The schedule flag is compared as the string "false", which makes a download due at once.
		// Any other value waits for the download time to pass.
		if (PatchUpgrader.getUseDownloadSchedule().equals("false")) {
			result = true;
		} else if (CspmClientUtil.isBeforeNow(PatchUpgrader.getPatchDownloadTime())) {
			result = true;
		}
		return result;
	}

	private void dispatchCheckVersion() {
		// The name set here decides what the dispatched event asks for; the agent itself is passed
		// as the event source.
		ClientEvent checkEvent = new ClientEvent(this);
		checkEvent.setEventName("checkVersion");
		dispatcher.dispatchScriptEvent(checkEvent);
	}

	private void dispatchGetPatchFile() {
		ClientEvent checkEvent = new ClientEvent(this);
		checkEvent.setEventName("getPatchFile");
		dispatcher.dispatchScriptEvent(checkEvent);
	}
}
