package com.pelrerix.cspm.common;

import com.pelrerix.cspm.common.support.LoggingConfig;
import com.pelrerix.cspm.errors.CspmException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

//
// ----------------------------------------------------------------------------------------------------------------
//  The purpose of this class is to parse and enable performing operations on strings
//  that represent version numbers.  Version numbers are represented as:
// 
//        1.2.3
//        1.2.3.4-beta4
//		  1.10.20
//		  10.0.1.5
//
//
// ----------------------------------------------------------------------------------------------------------------
//
public final class Version implements Comparable {
	
	/**
	 * Shared logger, used here only by the static initializer to report a failure while building
	 * the null and zero instances.
	 */
	private static final Logger logger = LoggingConfig.getLogger();

	/**
	 * Raw Hashtable shared by the string and long paths. String lookups use the exact input text
	 * as key, and long lookups use Long.toString of the value, so '4.3.0' and 4003000000 are
	 * separate entries holding separate objects. Entries are added and never removed. It is
	 * declared above the static block so that it exists before tryParse stores into it there.
	 */
	private static final Hashtable versionCache = new Hashtable();

	/**
	 * Returned for a null string: null text and all-zero components, which makes it sort below
	 * every version that has text. These explicit null initializers run before the static block
	 * because Java runs static initializers in textual order; placed after it, they would
	 * overwrite what the block assigned.
	 */
	private static Version nullVersion =  null;
	/**
	 * Returned by cachedFromLong for any long below 1. Its text is '0.0.0', since the long
	 * constructor leaves all components at 0 for values under a billion.
	 */
	private static Version zeroVersion =  null;

	private static Version versionSlotA;
	private static Version versionSlotC;
	private static Version versionSlotD;
	private static Version versionSlotE;
	private static Version versionSlotF;

	/**
	 * Final and assigned exactly once in the static block from the cached '4.3.0' entry. It is
	 * therefore the same object that getCachedVersion('4.3.0') returns later.
	 */
	public static final Version VERSION_4_3_0;

	private static Version versionSlotH;
	private static Version versionSlotI;
	private static Version versionSlotJ;
	private static Version versionSlotK;
	private static Version versionSlotL;
	private static Version versionSlotM;
	private static Version versionSlotN;
	private static Version versionSlotO;
	private static Version versionSlotP;
	private static Version versionSlotQ;

	
	// ----------------------------------------------------------------------------------------------------------------
	// static initializer.  Cache some static versions, including null and 0
	//
	static {

		// These locals shadow the static fields so the statics are written only once, after both
		// constructions. If the first construction throws, both statics end up null.
		Version nullVersion = null;
		Version zeroVersion = null;

		// null can only bind to the String constructor, giving an instance with null text. The
		// (long) cast selects the long constructor, which yields text '0.0.0'.
		try {
			// initialize some statics
			nullVersion = new Version(null);
			zeroVersion = new Version((long)0);
		}
		catch (CspmException e) {
			// The failure is logged rather than rethrown, so class initialization still completes,
			// with the statics then holding null.
			logger.log(Level.SEVERE, "Version.<init> Initialization exception:", e);
		}

		Version.nullVersion = nullVersion;
		Version.zeroVersion = zeroVersion;

		// pre-populate the cache with the known versions

		Version.tryParse("1.0.0");

		// Each call stores an entry in versionCache keyed by the literal. Only the 4.3.0 result is
		// kept in a field; the other entries are reached by later lookups with the same text.
		Version.tryParse("3.2.0");

		Version.tryParse("3.3.0");

		Version.tryParse("3.5.0");

		Version.tryParse("4.1.0");

		// '4.3.0' parses to 4, 3 and 0, so tryParse returns a non-null object here rather than its
		// null failure result.
		VERSION_4_3_0 = Version.tryParse("4.3.0");

		Version.tryParse("4.4.0");

		Version.tryParse("4.4.1");

		Version.tryParse("4.5.2");

		Version.tryParse("4.5.3");

		Version.tryParse("4.9.0");

		Version.tryParse("4.9.1");

		// 4.10.0 parses to minor 10, which compares above the 4.9 entries numerically rather than
		// by character order.
		Version.tryParse("4.10.0");

		Version.tryParse("4.11.0");

		Version.tryParse("4.12.0");

		Version.tryParse("4.13.0");

	}


	// ----------------------------------------------------------------------------------------------------------------
	// static tryParse method.  gets the cached version and returns null on any parse exception.
	//
	private static Version tryParse(String versionText) {
		// Lets the static initializer preload literals without a checked exception stopping class
		// initialization. A null result always means the text failed to parse, because a null
		// input yields the shared null instance instead.
		Version result = null;
		try {
			result = Version.getCachedVersion(versionText);
		}
		catch (CspmException ex) {
			// invalid version text; null is returned
		}
		return result;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------- private static cspmVersionFromLong() method ---------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private static Version cspmVersionFromLong(long versionLong) {
		// Delegates directly; cachedFromLong handles the zero case and builds the cache key.
		return Version.cachedFromLong(versionLong);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------- private static getCachedVersion() method --------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	// given a string, get the cached version object
	//
	private static Version getCachedVersion(String version) throws CspmException {
		Version result = null;

		// will return null as a static
		if (version == null) {
			// A null input never touches the cache; every caller gets the one shared null
			// instance.
			return Version.nullVersion;
		}

		// check the versionCache to see if this version already exists.  If it does, return the version for that slot
		result = (Version) Version.versionCache.get(version);

		// if not found, create it and store it
		if (result == null) {
			// initialize the version and store it in cache
			try {
				// Keys are the exact input text, so '1.2' and '1.2.0' become two entries whose
				// components compare equal but whose equals() returns false.
				result = new Version(version);
			}
			catch (NumberFormatException e) {
				// Errors from parseComponent arrive as CspmException and pass straight through.
				// This catch maps a NumberFormatException to the same code 465.
				throw (new CspmException(465, "Version.getCachedVersionObject Invalid version '" + version + "'."));
			}
			// Reached only after a successful parse, so text that fails is never stored and is
			// parsed and rejected again on every call.
			Version.versionCache.put(version, result);
		}

		return result;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------- private static cachedFromLong() method ---------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	// will return the version object cached in cache, or create, cache and return
	// a version from a long
	// 
	private static Version cachedFromLong(long longVersion) {
		Version result = null;

		// Zero and negative values skip the cache and all share zeroVersion.
		if ( longVersion >= 1 ) {
			// For example, 4003000000 gives the key '4003000000', distinct from the '4.3.0' key
			// used by the string path.
			String versionString = Long.toString(longVersion);
			result	= (Version) Version.versionCache.get(versionString);

			// initialize the version and store it in cache
			if ( result == null ) {
				// The long constructor declares no exception, so no catch is needed here, unlike
				// the string path.
				result = new Version(longVersion);
				Version.versionCache.put(versionString, result);    
			}
		}
		else {
			result = Version.zeroVersion;
		}

		return result;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// -------------------------------------- PRIVATE ATTRIBUTES OF CLASS INSTANCE ------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private int		major;		// major version number
	private int		minor;		// minor version number
	private int		patch;		// patch version number
	private int		build;		// build number
	private String	qualifier;	// optional qualifier string
	/**
	 * Kept exactly as passed to the string constructor, qualifier included. The long constructor
	 * rebuilds it as major.minor.patch. equals() compares only this field.
	 */
	private String	text;		// original version string

	
	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	//            CONSTRUCTOR(s)
	// 
	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	// ------------------------------------ constructor 1 for string 'versions' -------------------------------------
	// The constructor is private, and used by the getCachedVersion() method!
	//
	private Version(String versionText) throws CspmException {
		// initialize the version string
		if (versionText != null) {
			// text keeps the full input, including any qualifier, before versionText is cut down
			// below.
			this.text		= versionText;

			int qualifierPosition;
			StringTokenizer tokenizer;

			// trim off the qualifier 
			if ((qualifierPosition = versionText.indexOf('-')) > 0) {
				qualifier	= versionText.substring(qualifierPosition+1);
				versionText = versionText.substring(0, qualifierPosition);
			}

			// convert the string integer tokens to int and store
			tokenizer = new StringTokenizer(versionText, ".");
			// StringTokenizer skips empty tokens, so '1..2' yields major 1 and minor 2. Missing
			// components keep their default 0, so '1.10' gives 1, 10, 0, 0, and tokens after the
			// fourth are ignored. An empty string sets no components.
			if (tokenizer.hasMoreTokens()) {
				major = parseComponent(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens()) {
				minor = parseComponent(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens()) {
				patch = parseComponent(tokenizer.nextToken());
			}
			if (tokenizer.hasMoreTokens()) {
				build = parseComponent(tokenizer.nextToken());
			}
		}
	}

	// ----------------------------------- constructor 2 for long 'versions' ----------------------------------------
	// privately used when reading in versions
	//
	private Version(long longVersion) {
		// Values below one billion skip extraction and leave all components 0, so 5000 becomes
		// '0.0.0'. The low three digits, which would hold the build, are never read.
		if ( longVersion >= 1000000000 ) {
			// Extract components, major, minor, patch
			this.major = (int)Math.floor(longVersion / 1000000000L);
			// Worked example: 4010002007 gives major 4 and remainder 10002007, then minor 10 and
			// remainder 2007, then patch 2. The leftover 7 is dropped, and the text becomes
			// '4.10.2'.
			longVersion = (longVersion - (this.major * 1000000000L));
			this.minor = (int)Math.floor(longVersion / 1000000L);
			longVersion = (longVersion - (this.minor * 1000000L));
			this.patch = (int)Math.floor(longVersion / 1000L);
		}

		// build information is ignored!
		// set the original version text as dotted string without build
		this.text = String.valueOf(this.major) +
				"." +
				String.valueOf(this.minor) +
				"." +
				String.valueOf(this.patch);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	//           PRIVATE CONVENIENCE METHODS AND FUNCTIONS
	//
	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------------- parseComponent() ----------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	// 
	private static int parseComponent(String value) throws CspmException {

		int number = 0;

		try {
			// Any failure, including null or a value beyond int range such as '3000000000', is
			// reported as CspmException code 465 with the offending token in the message.
			number = Integer.parseInt(value);
		}
		catch (Exception e) {
			throw new CspmException(465, "Version.convertStringToInt Invalid number '" + value + "'.");
		}

		return number;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	//                      ACCESS METHODS / METHODS TO USE WITH VERSION OBJECTS
	//                         
	// ----------------------------------------------------------------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	// 0: major
	// 
	private int getMajor() {
		// The component accessors return the parsed fields unchanged; a component absent from the
		// text reads as 0.
		return this.major;
	}

	// 1: minor
	// 
	private int getMinor() {
		return this.minor;
	}

	// 2: patch
	// 

	private int getPatch() {
		return this.patch;
	} 

	// 3: build
	// 

	private int getBuild() {
		return this.build; 
	}    

	// qualifier   -- return the qualifier if it exists
	// 
	private String getQualifier() {
		// Null unless the text had a '-' after its first character. Versions built from a long
		// never have a qualifier.
		return this.qualifier;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------- equals() --- METHOD ---------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	@Override
	public final boolean equals(Object other) {

		// handle the simple case of an identical address
		if (this == other) {
			return true;
		}

		// handle the simple case of a null object or bad class
		if (other == null || getClass() != other.getClass()) {
			return false;
		}

		final Version version = (Version) other;

		// compare the original version text
		if (this.text != null) {
			// Text, not components, decides equality. '1.2' and '1.2.0' are unequal, as are
			// '4.3.0-beta' and '4.3.0', even though compareTo returns 0 for both pairs.
			return this.text.equals(version.text);
		}
		// Both texts are null, which among the instances built in this class only the shared null
		// instance has.
		if (version.text == null) {
			return true;
		}

		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// --------------------------------------------- compareVersions() ------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	// compares major, minor, patch and build in order; a version without text sorts first.
	//
	private int compareVersions(Version other) {
		// handle the special cases
		if (this == other) {
			// Same object, which also covers comparing the null instance with itself.
			return 0;
		}

		if (other == null || other.text == null) {
			// A missing or textless argument sorts below this one. This is checked before
			// this.text, so a textless version compared against null returns 1.
			return 1;
		}

		if (this.text == null) {
			return -1;
		}

		// Components compare numerically: 1.10.20 against 1.9.0 returns 1 at the minor step
		// because 10 > 9. The qualifier is never consulted, so 4.3.0-beta and 4.3.0 compare as 0.
		if (this.major != other.major) {
			return (this.major < other.major ? -1: 1);
		}

		if (this.minor != other.minor) {
			return (this.minor < other.minor ? -1: 1);
		}

		if (this.patch != other.patch) {
			return (this.patch < other.patch ? -1: 1);		
		}

		if (this.build != other.build) {
			return (this.build < other.build ? -1: 1);
		}

		return 0;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------- isNewerThan() ---------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private boolean isNewerThan(Version other) {
		// True only for a strictly positive comparison. A null argument counts as lower, so
		// isNewerThan(null) is true.
		if (this.compareVersions(other) > 0) {
			return true;
		}  
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------- isOlderThan() ---------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	public final boolean isOlderThan(Version other) {
		// For example, VERSION_4_3_0.isOlderThan on a 4.10.0 instance is true because minor 3 <
		// 10. A null argument returns false.
		if (this.compareVersions(other) < 0) {
			return true;
		}  
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------- isEqualTo() -----------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private boolean isEqualTo(Version other) {
		// This is component equality, so it can be true where equals() is false, as with '1.2'
		// against '1.2.0'.
		if (this.compareVersions(other) == 0) {
			return true;
		}  
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ---------------------------------------------- isEqualToString() -----------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private boolean isEqualToString(String other) throws CspmException {
		// Resolves the text through the cache, so invalid text raises CspmException code 465. Null
		// maps to the shared null instance, which compares as 0 only against itself.
		Version versionOther = Version.getCachedVersion(other);

		if ( this.compareVersions( versionOther ) == 0 ) {
			return true;
		}
		return false;
	}

	// ----------------------------------------------------------------------------------------------------------------
	// ------------------------------------------- toString() -- METHOD -----------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	@Override
	public final String toString() {
		// Versions built from a long, or from text without '-', have no qualifier and return text
		// unchanged; the long 4010002007 prints '4.10.2'.
		if (this.qualifier != null) {
			return this.text + "-" + this.qualifier;
		} 
		else {
			return this.text;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// -------------------------------------------- toLong() ----------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private long toLong() {
		return ((this.major * 1000000000L) + (this.minor * 1000000L) + (this.patch * 1000L));
	}

	// ----------------------------------------------------------------------------------------------------------------
	// -------------------------------------------- hashCode() --------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	@Override
	public final int hashCode() {
		return super.hashCode();
	}

	// ----------------------------------------------------------------------------------------------------------------
	// -------------------------------------------- sortedCopy() ------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	private static List sortedCopy(List list) {
		// The input list is copied and left unchanged. Collections.sort then orders the copy
		// through compareTo, so every element must be a non-null Version.
		List result = new ArrayList(list);
		Collections.sort(result);
		return result;
	}
	
	// ----------------------------------------------------------------------------------------------------------------
	// --------------------------------------------- compareTo() ------------------------------------------------------
	// ----------------------------------------------------------------------------------------------------------------
	//
	public final int compareTo(Object object) {
		// Raw Comparable: the argument is cast, so a non-Version throws ClassCastException, while
		// null reaches compareVersions and returns 1.
		return this.compareVersions((Version) object);
	}
}
