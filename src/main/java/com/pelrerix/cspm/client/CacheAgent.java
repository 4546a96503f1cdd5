/*
 * A low-priority background thread that wakes every 30 seconds and writes the account cache to
 * file, but only when a save has been requested since the last write. Callers set or clear the
 * shared volatile flag through static methods, and any exception while sleeping or saving logs the
 * error and ends the process with status 2.
 */
package com.pelrerix.cspm.client;

public class CacheAgent extends Thread {
	private int saveIntervalMillis = 30000;
	private boolean running = true;
	private static volatile CacheAgent instance = null;
	private static volatile boolean savePending = false;

	public CacheAgent() {
		super();
		this.setPriority(Thread.MIN_PRIORITY);
	}

	public static CacheAgent getInstance() {
		if (instance == null) {
			synchronized (CacheAgent.class) {
				if (instance == null) {
					instance = new CacheAgent();
				}
			}
		}
		return instance;
	}

	private void stopAgent() {
		running = false;
	}

	@Override
	public void run() {
		Logger2.logInfo("CacheAgent::run", "Start thread");
		while (running) {
			try {
				Thread.sleep(saveIntervalMillis);
				saveIfPending();
			} catch (Exception e) {
				Logger2.logSevere("CacheAgent::run", "Problem in saving cache to file. Message: " 
						+ e.getMessage() + " .Exit...");
				System.exit(2);
			}
		}
		Logger2.logInfo("CacheAgent::run", "Exit...");
	}

	private void saveIfPending() {
		if (savePending) {
			// cleared before the write, so a request made while the file is written is kept
			savePending = false;
			AccountCache.getInstance().saveCacheToFile(true);
		}
	}

	private void saveNow() {
		savePending = false;
		AccountCache.getInstance().saveCacheToFile(true);
	}

	public static void cancelSave() {
		savePending = false;
	}

	public static void requestSave() {
		savePending = true;
	}

    private static boolean isSavePending() {
    	return savePending;
    }

}
