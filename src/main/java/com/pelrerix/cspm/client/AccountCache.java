/*
 * Keeps an in-memory, file-backed cache of account passwords for the client, with one process-wide
 * instance obtained through getInstance. The shared map cacheContents holds, under each account
 * key from genKey, an ArrayList of Account records, plus single entries under "CURKEY", "PREVKEY",
 * "CLIENT_TOKEN" and "FINGERPRINTS"; loops that walk the map test for ArrayList so they touch only
 * the record lists. Every read and write of the map happens inside synchronized (cacheLock).
 * Inserts ask CacheAgent for a deferred save, while removals and content-key changes write the
 * file at once through saveCacheToFile and cancel any deferred save. Records returned to callers
 * are copies passed through prepareAccountToSend with the current content key.
 */
package com.pelrerix.cspm.client;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.ClientConstants;
import com.pelrerix.cspm.common.security.NativeCryptoService;
import com.pelrerix.cspm.common.security.SecurityManagerFactory;
import com.pelrerix.cspm.common.support.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class AccountCache extends CacheBase {
	/**
	 * Computed once when the class loads from the client home directory and the platform
	 * separator; loadCacheFromFile reads from this fixed path.
	 */
	protected static String cacheFilePath = null;
	static {
		// Runs before any instance exists, so cacheFilePath is set by the time loadCacheFromFile
		// can be called.
		String clientHomeDir = Configuration.getClientHomeEnvOrDefault();
		if (SystemInfo.isWindows) {
			cacheFilePath = clientHomeDir + "\\cspmclient\\config\\data\\.cspmclient.dat";
		} else {
			cacheFilePath = clientHomeDir + "/cspmclient/config/data/.cspmclient.dat";
		}
	}
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference to an
	 * object that is not fully built.
	 */
	private static volatile AccountCache instance = null;
	
	/**
	 * Private so that getInstance is the only way in; cacheContents comes from CacheBase and is
	 * created here only if it is still null, which keeps a map that already exists.
	 */
	private AccountCache() {
		if (cacheContents == null) {
			cacheContents = new HashMap();
		}
	}

	/**
	 * Unlike the static field, this rebuilds the path on every call, so it reflects the client
	 * home directory as it is at call time.
	 */
	public static String getCacheFilePath() {
		String path = null;
		String clientHomeDir = Configuration.getClientHomeEnvOrDefault();
		if (SystemInfo.isWindows) {
			path = clientHomeDir + "\\cspmclient\\config\\data\\.cspmclient.dat";
		} else {
			path = clientHomeDir + "/cspmclient/config/data/.cspmclient.dat";
		}
		return path;
	}
	
	/**
	 * search the accountPassword from the cacheContent
	 * expect to have scriptName for look-up on a perfect match
	 * @param accountIn
	 * @param includeXml
	 * @return
	 */
	public final Account getAccount(Account accountIn, boolean includeXml, String executionId) {
		// The key chooses one record list; the finer checks below then pick one record from that
		// list.
		String accountKey = genKey(accountIn);
		synchronized (cacheLock) {
			Object active = cacheContents.get(accountKey);
			if (active == null) {
				Logger2.logInfo("Cache::getAccount", "No entry in cache for key=" + accountKey);
				return null;
			}
			// Everything except the special single entries is stored as a list, so a non-null
			// value under an account key is taken to be List<Account>.
			List<Account> accountMatchingList = (List<Account>) active;
			Account partialMatch = null;
			// Walks from the end so that removing an expired record never shifts a record that has
			// not been visited yet, and so that records appended last by insertRecord are tried
			// first. Example: for [A, B, C] where C has expired, B matches but has a different
			// script location and A matches fully, C is removed, B is kept as the partial match
			// and A is returned.
			for (int i=accountMatchingList.size()-1; i>=0; i--) {
				Account cachedAccount = accountMatchingList.get(i);
				// Expired records are dropped from the in-memory list here, but no save is
				// requested, so the file keeps them until the next write.
				if (isExpired(cachedAccount)) {
					accountMatchingList.remove(i);
					Logger2.logInfo("Cache::getAccount", "Removed expired record from cache{" + accountKey + "}[" + i + "]");
					logRemovedRecord ("Cache::getAccount", cachedAccount, accountKey, i);
					continue;
				}
				// Records that fail the execution ID, script path, file path or hash checks their
				// own flags ask for are skipped entirely.
				if (!matchesCachedRecord(accountIn, cachedAccount)) continue;
				// A record whose script location differs is kept only as a fallback; partialMatch
				// holds the first such record seen, which is the one nearest the end of the list.
				if (!matchTwoStringsByPlatform(cachedAccount.getScriptLocation(), accountIn.getScriptLocation())) {
					if (partialMatch == null)
						partialMatch = cachedAccount;
				}
				else {
					Logger2.logInfo("Cache::getAccount", "Found perfect matching record in cache{" + accountKey + "}=" + cachedAccount.toString());
					// A copy is prepared so that the caller never gets a reference to the cached
					// object; the content key is read while the lock is still held.
					return prepareAccountToSend(cachedAccount.copyObject(), (String)cacheContents.get("CURKEY"), includeXml);
				}
			} // for each candidate in the list
			// Reached only when no record matched the script location; the fallback is returned
			// the same way as a perfect match.
			if (partialMatch != null) {
				Logger2.logInfo("Cache::getAccount", "Found matching record in cache{" + accountKey + "}=" 
							+ partialMatch.toString());
				return prepareAccountToSend(partialMatch.copyObject(), (String)cacheContents.get("CURKEY"), includeXml);
			}
		} 

		Logger2.logInfo("Cache::getAccount", "No matching records in cache for key" + accountKey);
		return null;
	}

	
	/**
	 * Return true if current cache record succeeds to match the inputAccount
	 * according to critically distinguished info
	 * @param inputAccount
	 * @param cachedAccount
	 * @return
	 */
	private boolean matchesCachedRecord(Account inputAccount, Account cachedAccount) {
		// Each check runs only when the cached record's own flag asks for it, and the first
		// failing check returns false, so a record with every flag off matches any input.
		boolean result = true;
		
		// The cached execution ID may be a comma-separated list, and a match against any one entry
		// is enough. Example: cached "job1, job2" and input "job2" give the tokens "job1" and
		// "job2" after trimming, and the second one matches.
		if (cachedAccount.isCheckExecutionId()) {
			String inExecutionId = inputAccount.getExecutionId();
			String cachedExecutionId = cachedAccount.getExecutionId();

			boolean loopResult = false;
			// If the cached value holds no tokens (empty, or only commas), the loop does not run
			// and loopResult stays false, so the record is rejected.
			StringTokenizer st = new StringTokenizer(cachedExecutionId, ",");
			while (st.hasMoreTokens()) {
				String cachedId = st.nextToken().trim();
				loopResult = CacheBase.matchTwoStringsByPlatform(inExecutionId, cachedId);
				if (loopResult) {
					break;
				}
			}
			// Only a failed execution ID check ends the method here; on success the script path,
			// file path and hash checks still follow.
			if (loopResult == false) {
				result = false;
				return result;
			}
		}
		
		// check scriptPath
		if ( 
				 cachedAccount.isCheckScriptPath()
				&& ( ! 
						matchTwoStringsByPlatform(inputAccount.getScriptPath(), cachedAccount.getScriptPath())
						)	) {
			result = false;
			return result;
		}
		// check file location
		if ( 
				(cachedAccount.isCheckFilePath())
				&& ( ! 
						matchTwoStringsByPlatform(inputAccount.getScriptLocation(), cachedAccount.getScriptLocation())
				)	) {				
			result = false;
			return result;
		}	
		
		// check scriptHash
		if ( cachedAccount.isCheckScriptHash() && ( ! inputAccount.getScriptHash().equals(cachedAccount.getScriptHash())
						)	) {
			// The script hash is compared with exact equals, not with the platform-aware
			// comparison that the path and location checks use.
			result = false;
			return result;
		}
		
		return result;
	}
	
	/**
	 * The returned string is the decrypted content key stored by insertContentKey or
	 * updateContentKey; it is null until one of them has run.
	 */
	public final String getCurrentKey() {
		synchronized (cacheLock) {
			return (String)cacheContents.get("CURKEY");
		}
	}
	
	/**
	 * Inserts one record into the cache list for its key, unless an identical
	 * record is already there; cached records for the same target and script are removed first.
	 * 
	 * return false if the record is not inserted
	 * @param inputAccount
	 * @return
	 */
	public final boolean insertRecord(Account inputAccount) {
		// The key is worked out before the lock is taken; a null key is rejected below.
		String accountKey = genKey(inputAccount);
		

		// Records the caller has marked as not cacheable are never stored.
		if ( ! inputAccount.getCacheAllow()) {
			Logger2.logInfo("Cache::insertRecord", "Cache allowed flag for key false is false, skipping insert");
			return false;				
		}
		
		// A password that is empty or the literal text "null" is treated as absent.
		if ( (accountKey == null) || inputAccount.getPassword().equals("null") || inputAccount.getPassword().equals("")) {
			Logger2.logWarning("Cache::insertRecord", "Invalid password for key " + accountKey + ", skipping insert");
			return false;
		}
		
		// isExpired also counts the literal "null" expiry as expired, so records with no expiry
		// are never inserted.
		if (isExpired(inputAccount)) {
			Logger2.logInfo("Cache::insertRecord", "Expired password for key " + accountKey + ", skipping insert");
			return false;
		}
		
		List<Account> accountMatchingList;
		// The duplicate check, the replacement of older records and the add run under one lock, so
		// no other thread can see the list halfway through the change.
		synchronized (cacheLock) {
			accountMatchingList = (List<Account>) cacheContents.get(accountKey);

			if (accountMatchingList != null) {
				int inputAccountIndX = 0;
				// inputAccountIndX keeps counting even when a record is removed, so the logged
				// index is the record's original position, while i steps back after each removal.
				for (int i=0; i<accountMatchingList.size(); i++, inputAccountIndX++) {
					Account cachedAccount = accountMatchingList.get(i);

					// A record identical in every compared field makes the insert a no-op and
					// returns false, so requesting a save is skipped too.
					if (isSameRecord(inputAccount, cachedAccount)) {
						Logger2.logFine("Cache::insertRecord", "Found pre-existing record at cache{" + accountKey + "][" + 
									inputAccountIndX + "], skipping insert");
						return false;
					}
					 
					// An older record for the same target and script (and the same script path or
					// execution ID when the new record's flags ask for it) is replaced by the new
					// one.
					if (isSameTargetAndScript(inputAccount, cachedAccount)) {
						accountMatchingList.remove(i);
						// Stepping back by one makes the loop's i++ land on the element that moved
						// into the removed slot. Example: for [X, Y] where X is replaced, i goes 0
						// then -1 then 0, and Y is checked next.
						i = i-1;
						logRemovedRecord ("Cache::insertRecord", cachedAccount, accountKey, inputAccountIndX);
					}
				}
			} else {
				// A first record for this key gets a fresh list, which is put into the map before
				// the add below.
				accountMatchingList = new ArrayList();
				cacheContents.put(accountKey, accountMatchingList);
			}
			
			// Appended at the end, which is why getAccount, scanning backward, tries newer records
			// first.
			accountMatchingList.add(inputAccount);
			// The write to disk is deferred to CacheAgent; removals and key changes instead write
			// the file at once.
			CacheAgent.getInstance().requestSave();
		}
		Logger2.logInfo( "Cache::insertRecord", "Inserted record at cache{" + accountKey + "}[" + 
				(accountMatchingList.size()-1) + "]" + inputAccount.toString());
			
		return true;
	}

	/**
	 * encrypted each account's password with the new contentkey
	 * @param newContentKey
	 */
	private void reencryptRecords(String newContentKey) {
		// Must run before "CURKEY" is replaced, because the old key is read from the map here.
		synchronized (cacheLock) {
			// Every password and XML field is passed through encryptDynamicKey with the old key
			// and then decryptDynamicKey with the new key, and the result is stored back in the
			// same Account.
			String oldContentKey = (String)cacheContents.get("CURKEY");
			
			Set<String> keys = cacheContents.keySet();
			for (String key : keys) {
				Object accounts = cacheContents.get(key);
				// Only record lists are processed; the string entries such as "CURKEY" and
				// "CLIENT_TOKEN" are skipped.
				if (accounts instanceof ArrayList) {
					ArrayList<Account> accountList = (ArrayList<Account>) accounts;
					for (int i=0; i< accountList.size(); i++) {
						Account account = accountList.get(i);
						// account password
						String encryptedPassword = CryptoManager.getFipsInstance().encryptDynamicKey(
								account.getPassword(), oldContentKey);
						account.setPassword(CryptoManager.getFipsInstance().decryptDynamicKey(encryptedPassword, newContentKey));
						// xml field
						if (account.getXMLField().length()>0 && !account.getXMLField().equals("null")) {
							encryptedPassword = CryptoManager.getFipsInstance().encryptDynamicKey(
									account.getXMLField(), oldContentKey);
							account.setXMLField(CryptoManager.getFipsInstance().decryptDynamicKey(
									encryptedPassword, newContentKey));
						}
					}
				}
			}
		}
	}
	/**
	 * if 405 and this account's targetAlias is the same as any item's in the cacheContent,
	 *    these records will be removed
	 * else if scripted logon
	 *    remove account record which has the same scriptName and matched with executionID and scriptPath
	 *   for all the record in cache
	 * @param inputAccount
	 * @param account405 The string "405" to indicate a managed pwd request
	 */
	public final void removeRecordsByAccount(Account inputAccount, String account405) {
		boolean performedRemove = false;
		// account405 must not be null; any value other than "405" selects script matching.
		boolean is405 = account405.equals("405"); // indicates management Operation					
		String targetAlias = inputAccount.getTargetAlias();
		String scriptName = inputAccount.getScriptName();
		// this step has to be synchronized with inserting and searching 
		synchronized (cacheLock) {	
			Set keys = cacheContents.keySet();
			for (Iterator it = keys.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				Object value = cacheContents.get(key);
				if (value instanceof ArrayList) {
					ArrayList<Account> accountMatchingList = (ArrayList<Account>) value;
					int beforeSize = accountMatchingList.size();
					for (int i=0, recNum=0; i<accountMatchingList.size(); i++, recNum++) {
						Account cachedAccount = accountMatchingList.get(i);

						// For "405" every record with the same target alias is removed no matter
						// what its script is; otherwise a record needs the same script name and
						// must also pass matchesCachedRecord, and nothing is removed when the
						// input has no script name.
						if ( (is405 && cachedAccount.getTargetAlias().equals(targetAlias)) || (!is405 && scriptName!=null && 
								matchTwoStringsByPlatform(cachedAccount.getScriptName(), scriptName) 
									&& matchesCachedRecord(inputAccount, cachedAccount))) {
							// Removing by index and stepping i back keeps the next record from
							// being skipped; recNum still counts original positions for the log.
							accountMatchingList.remove(i);
							i = i-1;
							performedRemove = true;
							logRemovedRecord ("Cache::removeRecordsByAccount", cachedAccount, key, recNum);
						}
					} //~for each record
		
					if (beforeSize == accountMatchingList.size()) {
						Logger2.logFine("Cache::removeRecordsByAccount", "No records removed cache{" + key + "}");
					} 
					
					if (accountMatchingList.isEmpty()) {
						Logger2.logInfo("Cache::removeRecordsByAccount", "Removing cache{" + key + "} since no more records");
						// Whole keys are removed through the iterator, which keeps the loop over
						// the key set valid; removing through the map itself would break the
						// iteration.
						it.remove();
					}
				}
			} // for each record list in a HashMap key value pair
			logRemainingRecords("Cache::removeRecordsByAccount");
			// The file is written right away, and only when at least one record was removed.
			updateCacheFile(performedRemove, false);
		} // sync
	}
	
	/**
	 * Removes the records whose authorization ID is in the given list and whose
	 * account num ID or script ID matches (all of them when both are null)
	 * @param authIds
	 * @param accountNumId
	 * @param scriptId
	 * @return
	 */
	public final boolean removeRecordsByIds( ArrayList authIds, String accountNumId, String scriptId) {
		// rCode is never changed, so the method returns true whether or not anything was removed.
		boolean rCode=true;
		boolean performedRemove = false;

		synchronized (cacheLock) {
			Set keys = cacheContents.keySet();
			for (Iterator it = keys.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				Object value = cacheContents.get(key);
				if (value instanceof ArrayList) {
					ArrayList<Account> accountMatchingList = (ArrayList<Account>) value;
					int beforeSize = accountMatchingList.size();
					for (int i=0, recNum=0; i<accountMatchingList.size(); i++, recNum++) {
						Account cachedAccount = accountMatchingList.get(i);
						
						// authIds is cast element by element to String, so it must hold only
						// strings.
						for (String id : (ArrayList<String>) authIds) {
							// A record goes when its authorization ID is in authIds and either
							// both IDs passed in are null (remove all for that authorization ID),
							// or accountNumId equals the record's reserve-2 field, or scriptId
							// equals its script ID. Example: authIds ["a1"] and accountNumId "n7"
							// remove only records with authorization ID "a1" and reserve-2 "n7".
							if (cachedAccount.getScriptAuthorizationID().equals(id)
								&& 
								(
									(
										((accountNumId == null) && (scriptId == null) )
										|| ( accountNumId!= null && accountNumId.equals(cachedAccount.getReserve2Field()) )
										|| ( scriptId!= null && scriptId.equals(cachedAccount.getScriptId()) ) 
									)
								)
								) {
								// After this removal, index i holds a different record, so the
								// inner loop must not go on with the same cachedAccount.
								accountMatchingList.remove(i);
								i = i-1;
								performedRemove = true;
								logRemovedRecord ("Cache::removeRecord", cachedAccount, key, recNum);
								// Stops testing further IDs once the record is gone; the outer
								// loop then looks at the record that moved into slot i.
								break;
							}
						}
					} // ~for each record
					if (beforeSize == accountMatchingList.size()) {
						Logger2.logFine("Cache::removeRecord", "No records removed cache{" + key + "}");
					} 
					if (accountMatchingList.isEmpty()) {
						Logger2.logInfo("Cache::removeRecord", "Removing cache{" + key + "} since no more records");
						it.remove();
					}
				} // ~for record list
			} // ~for each key which holds a record list
			
			logRemainingRecords("Cache::removeRecord");
			updateCacheFile(performedRemove, false);
			
		} // end sync
		return rCode;	
	}
	
	/**
	 * Clears only the record lists; the content keys, client token and fingerprint entries stay,
	 * so the client keeps working with an empty cache.
	 */
	public final void removeAllCredentials() {
		boolean performedRemove = false;
		
		synchronized (cacheLock) {			
			Set keys = cacheContents.keySet();
			for (Iterator it = keys.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				Object value = cacheContents.get(key);
				// Removing through the iterator is required because the key set is being iterated.
				if (value instanceof ArrayList) {
					it.remove();
					performedRemove=true;
					Logger2.logFine("Cache::removeAllCredentials", "Removed all records for cache{" + key + "}");
				} 
			} // for each key which holds a ArrayList<Account>
			
			// Writes the file at once, and only if some list was removed.
			updateCacheFile(performedRemove, false);
		}		
	}
		
	/**
	 * To remove the matching record for password set once for the same account
	 * @param dataValue
	 * @return
	 */
	public final boolean removeRecordsByIndividualIds(Account dataValue) {
		// internalRemove and performedRemove are always set together, so the save decision and the
		// return value agree.
		boolean performedRemove=false;
		boolean internalRemove=false;
		String authId = dataValue.getScriptAuthorizationID();
		String accountNumId = dataValue.getReserve2Field();
		String scriptId = dataValue.getScriptId();
		
		synchronized (cacheLock) {
			Set keys = cacheContents.keySet();
			for (Iterator it = keys.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				Object value = cacheContents.get(key);
				if (value instanceof ArrayList) {
					ArrayList<Account> accountMatchingList = (ArrayList<Account>) value;
					int beforeSize = accountMatchingList.size();
					for (int i=0, recNum=0; i<accountMatchingList.size(); i++, recNum++) {
						Account cachedAccount = accountMatchingList.get(i);
						
						// Unlike removeRecordsByIds, an empty authorization ID matches nothing
						// here, and at least one of the account num ID or script ID must be
						// non-empty and equal to the record's. Example: authId "a1", accountNumId
						// "" and scriptId "s3" remove records with authorization ID "a1" and
						// script ID "s3".
						if (authId != null && authId.length() > 0 && 
								cachedAccount.getScriptAuthorizationID().equals(authId) && 
							( 
								(accountNumId != null && accountNumId.length()>0 && accountNumId.equals(cachedAccount.getReserve2Field())
								|| ( scriptId!= null && scriptId.length()>0 && scriptId.equals(cachedAccount.getScriptId()) ) )
							)
					) {
							// Stepping back keeps the record that shifts into slot i from being
							// skipped.
							accountMatchingList.remove(i);
							i = i-1;
							
							internalRemove = true;
							performedRemove = true;
							logRemovedRecord ("Cache::removeRecordByInidividualIds", cachedAccount, key, recNum);
						}
					} // for each record
						
					if (beforeSize == accountMatchingList.size()) {
						Logger2.logFine("Cache::removeRecordByInidividualIds", "No records removed cache{" + key + "}");
					}					
					if (accountMatchingList.isEmpty()) {
						Logger2.logInfo("Cache::removeRecordByInidividualIds", "Removing cache{" + key + "} since no more records");
						it.remove();
					}
				} // more than one record
			} // for each key on item
			
			logRemainingRecords("Cache::removeRecordByInidividualIds");
			// The file is saved only if a record was actually removed.
			updateCacheFile(internalRemove, false);

		} // sync 
		return performedRemove;
	}
	
	/**
	 * Decrypts and stores the content key as the current key
	 * @param contentKey
	 * @return
	 */
	public final boolean insertContentKey(String contentKey) {
		// rCode is never changed; the only false result comes from the catch block.
		boolean rCode=true;
		synchronized (cacheLock) {
			// The incoming key arrives wrapped under the fixed key; the decrypted value is what is
			// stored and later handed to prepareAccountToSend and reencryptRecords.
			contentKey = CryptoManager.getFipsInstance().decryptFixedKey(contentKey);
			cacheContents.put("CURKEY", contentKey);	
			Logger2.logFine("Cache::insertContentKey", "Key created. Client is ready.");
			refreshKeyUpdateTime();
			
			// save the FingerPrint Info into Cache
			try {
				// The fingerprint entry and the immediate save happen only when caching is
				// enabled; otherwise the key exists in memory only.
				if (ClientConstants.cacheEnabled) {
					NativeCryptoService nativeService =
							(NativeCryptoService) SecurityManagerFactory.getSharedCipher();
					// The node ID XML is stored beside the key so that it is written into the same
					// cache file.
					cacheContents.put("FINGERPRINTS", nativeService.getNodeIdXml(""));
					saveCacheToFile(false);
					// The file has just been written in full, so a save still queued in CacheAgent
					// is no longer needed.
					CacheAgent.getInstance().cancelSave();
				}
			} catch (Exception ioe) {
				Logger2.logWarning("Cache::insertContentKey", "Failed to save Cache to file. Message: "+ioe.getMessage());	
				// On failure "CURKEY" has already been replaced, but the system-ready flag below
				// is not set.
				return false;
			}
		} // sync		
		
		// Set outside the lock, and only after the key is stored and, when caching is enabled,
		// saved.
		Configuration.setSystemReadyInd(true);		
		Logger2.logInfo("Cache::insertContentKey", "Key created. Client is ready.");
		return rCode;
	}
	

	/**
	 * contentKey: the new content key
	 * @param contentKey
	 * @return
	 */
	public final boolean updateContentKey(String contentKey) {
		// A null key is rejected without touching the cache; any other value is decrypted inside
		// the lock.
		if (contentKey != null) {
			CryptoManager.getFipsInstance().isFipsAvailable();
			synchronized (cacheLock) {
				
				Logger2.logFine("Cache::updateContentKey", "The new key received");
				try {
					String currentContentKey =(String)cacheContents.get("CURKEY");
					// With no current key there are no records to re-encrypt, so the first key
					// goes through insertContentKey, which also sets the system-ready flag; the
					// nested use of cacheLock is allowed because Java monitors are reentrant.
					if (currentContentKey == null) {
						return insertContentKey(contentKey);
					}
					contentKey = CryptoManager.getFipsInstance().decryptFixedKey(contentKey);
					
					CryptoManager.getFipsInstance().isLegacyAvailable();
					
					// Compared after decryption, so an identical key leaves the records, "PREVKEY"
					// and the file unchanged and still returns true.
					if (contentKey.equals(currentContentKey)) {
						Logger2.logWarning("Cache::updateContentKey", "new key is identical to current key, skip...");
						return true;
					}
					
					// Runs first because reencryptRecords reads the old key from "CURKEY";
					// swapping the keys first would make it use the new key on both sides.
					reencryptRecords(contentKey);
					
					// The outgoing key is kept as "PREVKEY" before "CURKEY" gets the new value.
					cacheContents.put("PREVKEY", currentContentKey);	
					cacheContents.put("CURKEY", contentKey);	
					Logger2.logFine("Cache::updateContentKey", "Key created. Client is ready.");
					refreshKeyUpdateTime();
					// Written at once, even when caching is disabled, in which case
					// saveCacheToFile itself does nothing.
					saveCacheToFile(false);
					
					if (ClientConstants.cacheEnabled) {
						CacheAgent.getInstance().cancelSave();
					}	
					Logger2.logInfo("Cache::updateContentKey", "The new key update in Cache completed");
				} catch (Exception e) {
					Logger2.logWarning("Cache::updateContentKey", "Failed to save Cache to file, error="+e.getMessage());	
					// An exception anywhere in the block, including one thrown after the keys were
					// swapped, gives false, so the in-memory keys may already hold the new value.
					return false;
				}			
			}		
			
			return true;
		} else {		
			Logger2.logWarning("Cache::updateContentKey", "Invalid content key: " + contentKey + ", update failed"); 
			return false;
		}
	}
	
	/**
	 * A null or empty token is ignored; an unchanged token does not request a save.
	 */
	public final void updateClientToken(String token) {
		
		if (token == null || token.length() == 0) {
			Logger2.logWarning("Cache::updateClientToken", "invalid Client Token, ignore...");
			return;
		}
		
		synchronized(cacheLock) {
			String existingToken = (String)cacheContents.get("CLIENT_TOKEN");
			// Only a new or different token is stored and scheduled for a deferred save.
			if ((existingToken == null || !existingToken.equals(token)) ) {	
				cacheContents.put("CLIENT_TOKEN", token);  		
				CacheAgent.getInstance().requestSave();
			}
		}	
	}

	/*
	 * The incoming key is decrypted first; the stored content key is updated
	 * only if the decrypted value differs from it
	 */
	public final synchronized boolean updateContentKeyForAgent(String incomingKey) {
		// Locks both this object (through synchronized) and cacheLock; unlike updateContentKey it
		// neither re-encrypts stored records nor writes the file.
		if (incomingKey != null) {
			CryptoManager.getFipsInstance().isFipsAvailable();
			Logger2.logFine("Cache::updateContentKeyForCSPMAgent", "The new key received");
			
			synchronized (cacheLock) {
				try {
					String currentContentKey =(String)cacheContents.get("CURKEY");
					String newKey = CryptoManager.getFipsInstance().decryptFixedKey(incomingKey);
							
					// When no key is stored yet, the comparison is with null, so a new key is
					// stored and "PREVKEY" is set to null.
					if (!newKey.equals(currentContentKey)) { // if a new content key is generated 
						cacheContents.put("PREVKEY", currentContentKey);
						cacheContents.put("CURKEY", newKey);
						Logger2.logFine("Cache::updateContentKeyForCSPMAgent", "Key created. Client is ready.");
						refreshKeyUpdateTime();
						
						Logger2.logInfo("Cache::updateContentKeyForCSPMAgent", "The new key update completed");
					} else {
						Logger2.logWarning("Cache::updateContentKeyForCSPMAgent", "new key is identical to current key, skip...");
					}
					
					// true is returned whether or not the key changed.
					return true;
				} catch (Exception e) {
					Logger2.logInfo("Cache::updateContentKeyForCSPMAgent", "Error message: " + e.getMessage());
						
					// Decryption or other errors are logged at info level and also give true, so
					// only a null incoming key returns false.
					return true;
				}
			}
		} else {
			Logger2.logWarning("Cache::updateContentKeyForCSPMAgent", "Invalid content key: " + incomingKey + ", update failed");
			return false;
		}
	}	
	
	/*
	 * check if cache matching record is expired ("null" expiry counts as expired)
	 */
	private static boolean isExpired(Account cachedAccount) {
		// The expiry is compared as a string against CspmClientUtil.currentDateTimeString(), so
		// both must share one layout for the ordering to hold.
		String expiryDate = cachedAccount.getExpiryDateTime();
		
		Logger2.logFine("Cache::isCacheExpired", "Check for account: " + cachedAccount.getAccountID()
				+ ", the cache expiry date: " + cachedAccount.getExpiryDateTime());
		// A record whose expiry sorts at or after the current time string is still valid, so an
		// expiry equal to now is not expired.
		if ( (! expiryDate.equals("null")) 
				&& (expiryDate.compareTo(CspmClientUtil.currentDateTimeString()) >= 0))
			return false;
		 else return true;
	}
	
		
	/**
	 * check if two record has a same identity
	 * (used for perfect match of cached record)
	 */
	private static boolean isSameRecord(Account accountA, Account accountB) {
		// Every field that affects matching or what is returned must agree, including the password
		// and XML field; script name, path and location use the platform-aware comparison and the
		// rest use exact equals.
		if (accountA.getAccountID().equals(accountB.getAccountID())
				&& accountA.getTargetAlias().equals(accountB.getTargetAlias())
				&& accountA.getExecutionId().equals(accountB.getExecutionId())
				&& accountA.getExpiryDateTime().equals(accountB.getExpiryDateTime())
				&& accountA.getPassword().equals(accountB.getPassword())
				&& accountA.isCheckExecutionId() == accountB.isCheckExecutionId()
				&& accountA.isCheckScriptPath() == accountB.isCheckScriptPath()
				&& accountA.getScriptAuthorizationID().equals(accountB.getScriptAuthorizationID())
				&& accountA.isCheckScriptHash() == accountB.isCheckScriptHash()
				&& accountA.isCheckFilePath() == accountB.isCheckFilePath()	
				&& accountA.getXMLField().equals(accountB.getXMLField())	
				&& accountA.getScriptHash().equals(accountB.getScriptHash())
				&& matchTwoStringsByPlatform(accountA.getScriptName(), accountB.getScriptName())
				&& matchTwoStringsByPlatform(accountA.getScriptPath(), accountB.getScriptPath())
				&& matchTwoStringsByPlatform(accountA.getScriptLocation(), accountB.getScriptLocation())
				) 
			return true;
		else return false;
	}
	
	/**
	 * check if two records have the same target alias and script name,
	 * and, where the input record asks for it, the same script path and execution ID
	 */
	private static boolean isSameTargetAndScript(Account inputAccount, Account cachedAccount) {
		// Target alias and script name must always match; the script path and execution ID are
		// compared only when the input record's own flags ask for them, and the cached record's
		// flags are not consulted.
		if (inputAccount.getTargetAlias().equals(cachedAccount.getTargetAlias())
				&& matchTwoStringsByPlatform(inputAccount.getScriptName(), cachedAccount.getScriptName())) {
			// The execution ID is compared as a whole string here, not split into a comma list the
			// way matchesCachedRecord does.
			if ( inputAccount.isCheckScriptPath() && (! 
					matchTwoStringsByPlatform(inputAccount.getScriptPath(), cachedAccount.getScriptPath())
					))
				return false;
			else if ( inputAccount.isCheckExecutionId() &&  (! 
					matchTwoStringsByPlatform(inputAccount.getExecutionId(), cachedAccount.getExecutionId())
					))
				return false;
				else return true;
		}
		else return false;
	}
	
	/**
	 * Only the copy and the key read happen under the lock; prepareAccountToSend runs on the copy
	 * after the lock is released, always with the XML field included.
	 */
	public final Account getAccountWithCurrentKey(Account account, String executionId) {
		String currentContentKey = null;
		synchronized (cacheLock) {
			account = account.copyObject();
			currentContentKey = (String)cacheContents.get("CURKEY") ;
		}
		return prepareAccountToSend(account, currentContentKey, true);
		
	}
	
	/**
	 * Does not take cacheLock itself; within this class it is called while cacheLock is held, so
	 * the map cannot change during serialization.
	 */
	public final void saveCacheToFile(boolean isShared) {
		// Nothing is written unless caching is enabled and the application type is "cspm".
		if (ClientConstants.cacheEnabled && Configuration.getApplicationType().equals("cspm")) {
			String serializedString = null;
			try {
				// The whole map is serialized, including the content keys, client token and
				// fingerprints along with the record lists.
				serializedString = CspmClientUtil.serialize(cacheContents, isShared);
				CspmClientUtil.persistCache(serializedString);
			} catch (Exception e) {
				Logger2.logSevere("Cache::saveCacheToFile", "Failed to save Cache to file, message: " + e.getMessage());
				// The failure is logged and rethrown, so callers decide how to react;
				// updateCacheFile only logs it.
				throw e;
			}
			Logger2.logInfo("Cache::saveCacheToFile", "End of Cache save");
		}
	}
	
	/**
	 * Synchronized on this object rather than on cacheLock; it replaces cacheContents with a map
	 * rebuilt from the file.
	 */
	public synchronized final boolean loadCacheFromFile() {
		
		if (ClientConstants.cacheEnabled) {
			// Returns false without touching the map when caching is disabled or the file does not
			// exist.
			File file=new File(cacheFilePath);
			if (file.exists()) {
				String fileContent = null;
				try {
					fileContent = CspmClientUtil.readFirstLine(cacheFilePath);
					String decryptedString = CryptoManager.getFipsInstance().decryptFixedKey(fileContent);
					// The first line of the file is decrypted with the fixed key and deserialized
					// into the new map, which replaces the current one.
					cacheContents = (HashMap)CspmClientUtil.deserialize(decryptedString);
					cacheContents.get("CURKEY");
					CryptoManager.getFipsInstance().isLegacyAvailable();
				} catch (Exception e) {
					Logger2.logWarning("Cache::retrieveCacheFromFile",
						"Failed to retrieve from file, message: " + e.getMessage());
					// Any failure leaves an empty map rather than partly loaded contents, and the
					// caller gets false.
					if (cacheContents == null) {
						cacheContents = new HashMap();
					} else {
						cacheContents.clear();
					}
					return false;
				}
				Logger2.logInfo("Cache::retrieveCacheFromFile", 
						"Complete Cache file retrieval");	
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only an important change triggers a write; the queued deferred save is cancelled first
	 * because this write covers it.
	 */
	private void updateCacheFile (boolean importantChange, boolean isShared) {
		if (importantChange) {
			try {
				if (ClientConstants.cacheEnabled) {
					CacheAgent.getInstance().cancelSave();
				}
				saveCacheToFile(isShared);
			} catch (Exception ioe) {
				// Save errors are logged and not passed on, so the remove methods finish normally
				// even when the file could not be written.
				Logger2.logWarning("Cache::updateCacheFile", "Problem in saveing file, message: " + ioe.getMessage());
			}
		}
	}
	
	/**
	 * Logs every identifying and flag field of the removed record, but neither the password nor
	 * the XML field.
	 */
	private static void logRemovedRecord(String logStart, Account cachedAccount, String key, int recNum) {
		Logger2.logInfo(logStart, "Removing record from Cache{" + key + "}[" 
					+ recNum + "]"+ 
					" Target Alias=" + cachedAccount.getTargetAlias() + ", "
					+ "Script Name=" + cachedAccount.getScriptName() + ", "
					+ "Authorization ID=" + cachedAccount.getScriptAuthorizationID() + ", "
					+ "Account ID=" + cachedAccount.getAccountID() + ", "
					+ "Expiry DateTime=" + cachedAccount.getExpiryDateTime() + ", "
					+ "Account Num ID=" + cachedAccount.getReserve2Field() + ", "
					+ "Server First Ind=" + cachedAccount.getReserve1Field() + ", " 
					+ "Bypass Flag=" + cachedAccount.getBypassFlg() + ", "
					+ "Cache Allow=" + cachedAccount.getCacheAllow() + ", "
					+ "Script ID=" + cachedAccount.getScriptId() + ", "
					+ "Script Stat=" + cachedAccount.getScriptStat() + ", "								
					+ "Check Script Path=" + cachedAccount.isCheckScriptPath() + ", "
					+ "Script Path=" + cachedAccount.getScriptPath() + ", "
					+ "Check File Path=" + cachedAccount.isCheckFilePath() + ", "
					+ "Script Location=" + cachedAccount.getScriptLocation() + ", "
					+ "Check Script Hash=" + cachedAccount.isCheckScriptHash() + ", "
					+ "Script Hash=" + cachedAccount.getScriptHash() + ", "
					+ "Check Execution ID=" + cachedAccount.isCheckExecutionId() + ", "
					+ "Execution ID=" + cachedAccount.getExecutionId() + "");
	}
	
	/**
	 * Logs at fine level each remaining record with the same fields as logRemovedRecord, then the
	 * number of keys holding record lists and the total number of records.
	 */
	private void logRemainingRecords(String logStart) {
		int keyCount = 0;
		int recNum = 0;
		int recordCount = 0;
		synchronized(cacheLock) {
			ArrayList<Account> anAccountList;
			Account remainingAccount;
			// Copying the keys into a TreeSet logs them in sorted order and leaves the map's own
			// key set untouched during the walk.
			Set keys = new TreeSet(cacheContents.keySet());
			for (Iterator it = keys.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				Object value = cacheContents.get(key);
				if (value instanceof ArrayList) {
				    anAccountList = (ArrayList<Account>) value;
				    recNum = anAccountList.size();
				    for (int recInd = 0; recInd < recNum; recInd++) {
				    	remainingAccount = anAccountList.get(recInd);
				    	Logger2.logFine(logStart, "Remaining record in cache{" + key + "}[" 
									+ recInd + "]"+ 
									" Target Alias=" + remainingAccount.getTargetAlias() + ", "
									+ "Script Name=" + remainingAccount.getScriptName() + ", "
									+ "Authorization ID=" + remainingAccount.getScriptAuthorizationID() + ", "
									+ "Account ID=" + remainingAccount.getAccountID() + ", "
									+ "Expiry DateTime=" + remainingAccount.getExpiryDateTime() + ", "
									+ "Account Num ID=" + remainingAccount.getReserve2Field() + ", "
									+ "Server First Ind=" + remainingAccount.getReserve1Field() + ", " 
									+ "Bypass Flag=" + remainingAccount.getBypassFlg() + ", "
									+ "Cache Allow=" + remainingAccount.getCacheAllow() + ", "
									+ "Script ID=" + remainingAccount.getScriptId() + ", "
									+ "Script Stat=" + remainingAccount.getScriptStat() + ", "								
									+ "Check Script Path=" + remainingAccount.isCheckScriptPath() + ", "
									+ "Script Path=" + remainingAccount.getScriptPath() + ", "
									+ "Check File Path=" + remainingAccount.isCheckFilePath() + ", "
									+ "Script Location=" + remainingAccount.getScriptLocation() + ", "
									+ "Check Script Hash=" + remainingAccount.isCheckScriptHash() + ", "
									+ "Script Hash=" + remainingAccount.getScriptHash() + ", "
									+ "Check Execution ID=" + remainingAccount.isCheckExecutionId() + ", "
									+ "Execution ID=" + remainingAccount.getExecutionId() + "");
				    }
				    recordCount += recNum;
				    keyCount++;
				}
			}
			Logger2.logFine(logStart, "Remaining keys="+keyCount+" and records="+recordCount+".");
		}
	}
	
	/**
	 * The client version recorded in the client home's version file.
	 */
	public static String getStoredVersion() {
		return Configuration.clientVersion;
	}

	/**
	 * Double-checked locking: the unsynchronized check avoids locking once the instance exists,
	 * and the check inside the lock keeps two threads from each building one.
	 */
	public static AccountCache getInstance() {
		if (instance == null) {
			synchronized (AccountCache.class) {
				if (instance == null) instance = new AccountCache();
			}
		}
		return instance;
	}
	

}
