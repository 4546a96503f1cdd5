package com.pelrerix.cspm.client;

/**
 * Calls PatchUpgrader directly instead of dispatching events. The worker thread started in the
 * parent constructor runs this class's run. That constructor still dispatches one initial
 * checkVersion event.
 */
public final class CspmAgentPatchAgent extends PatchAgent {
	public CspmAgentPatchAgent() {
		super();
	}

	/**
	 * Same schedule as the parent, but each check and download runs inline, so a slow one delays
	 * the next sleep. There is no "test" branch.
	 */
	public void run() {
	  Logger2.logInfo("PatchAgentForCSPMAgent::run", "Start thread");
	  
		while (true) {
			// if nextPollTime already passed, contact CSPM Server and check for new patches
			if (isPollDue()) {
				PatchUpgrader initialCheckUpgrader = new PatchUpgrader();
				initialCheckUpgrader.checkVersion();
				
				// Reschedules after the check, so the next poll is a day or a week later.
				setNextPollTime();
			}
						
			// if(patch downloading is allowed && patch downloading schedule is already set && current time is later than patch downloading time
			// && new patch available) THEN try to download it
			if (PatchUpgrader.isNewPatchAvailable() && isPatchDownloadDue()
					&& PatchUpgrader.isPatchDownloadAllowed()) {
			  Logger2.logFine("PatchAgentForCSPMAgent::controller", "About to dispatch getPatch command");
				PatchUpgrader download = new PatchUpgrader();
				download.getPatchFile();
			}
			
			// sleep
			try {
				Thread.sleep(this.pollIntervalMillis);
			} catch (Exception mye) {
				Logger2.logFine("PatchAgentForCSPMAgent::run",
						        "Exception: " + mye.getLocalizedMessage());
			}
		}
	}

	private void checkAndDownloadPatches() {
		if (isPollDue()) {
			PatchUpgrader initialCheckUpgrader = new PatchUpgrader();
			initialCheckUpgrader.checkVersion();

			setNextPollTime();
			
		}
		// if(patch downloading is allowed && patch downloading schedule is already set && current time is later than patch downloading time
		// && new patch available) THEN try to download it
		if (PatchUpgrader.isNewPatchAvailable() && isPatchDownloadDue()
				&& PatchUpgrader.isPatchDownloadAllowed()) {
		  Logger2.logFine("PatchAgentForCSPMAgent::controller", "About to dispatch getPatch command");
			PatchUpgrader download = new PatchUpgrader();
			download.getPatchFile();
		}
	}
}
