/*
 * Static helpers for the client side of the exchange: query strings, digests over request values,
 * checks of digests on incoming requests, timestamp formatting and comparison, random schedule
 * times, and hex-encoded Java serialization. Each digest comes from a CryptoManager FIPS instance
 * over a trust string, which is usually an address value followed by a time. Some digests use the
 * fixed-key method; others use a key, which is either passed in or is the current key of the
 * shared AccountCache. Keyed digests for event notifications and server checks go through a small
 * shared cache. Class loading blocks until configuration is ready and, outside script client mode,
 * starts a background save thread.
 */
package com.pelrerix.cspm.client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import lombok.SneakyThrows;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.support.HexCodec;

public final class CspmClientUtil {
   // computed digests keyed by "trustString:key"
   private static final Hashtable digestCache = new Hashtable();
   /**
    * Shared singleton whose getCurrentKey supplies the key to the keyed digests that take no key
    * argument.
    */
   private static final AccountCache accountCache = AccountCache.getInstance();
   /**
    * Stays null in script client mode; otherwise holds the FileSaveThread started by the static
    * block.
    */
   private static FileSaveThread cacheThread = null;
   /**
    * Shared empty list that splitTokens returns for null input.
    */
   private static final ArrayList emptyList;

   static {
      try {
         // Polls every 10 ms until Configuration reports configStatus, so class initialisation
         // cannot finish before configuration is loaded; any exception, such as an interrupt, ends
         // the wait early and loading continues.
         while (!Configuration.configStatus)
            Thread.sleep(10);
      }
      catch (Exception e) {
      }

      if (Configuration.scriptClientMode) {
         cacheThread = null;
      }
      else {
         // A minimum-priority daemon thread, so it does not keep the JVM running on its own; its
         // context class loader is cleared.
         cacheThread = new FileSaveThread();
         cacheThread.setName("PersistCacheThread");
         cacheThread.setDaemon(true);
         cacheThread.setContextClassLoader(null);
         cacheThread.setPriority(Thread.MIN_PRIORITY);
         cacheThread.start();
      }

      emptyList = new ArrayList(0);
   }
     
   /**
    * Joins the map entries as key=value with '?' before the first pair and '&' before the rest;
    * only values are URL-encoded as UTF-8, so {a="x y"} gives "?a=x+y". Pairs follow the map's key
    * order. A pair whose value cast or encoding throws is skipped silently, and an empty map gives
    * "".
    */
   public static String buildQueryString(Map map) {
      StringBuilder query = new StringBuilder(1024);
      Iterator itor = map.keySet().iterator();
         
      while (itor.hasNext()) {
         String key = (String)itor.next();
         
         try {
            // The builder is empty only before the first pair is added, so its length decides
            // which separator to use.
            if (!(query.length() == 0))
               query.append('&').append(key).append('=').append(URLEncoder.encode((String)map.get(key), "UTF-8"));
            else
               query.append('?').append(key).append('=').append(URLEncoder.encode((String)map.get(key), "UTF-8"));
         }
         catch (Exception e) {
         }
      }

      return query.toString();
   }     


   /**
    * The trust string is commandName, version, osname, osversion and osarch from the map, then
    * currentTime, with no separators; the result is its fixed-key digest, or null. A missing map
    * entry adds the text "null" instead of failing.
    */
   public static String genHashForPatch(Map map, String currentTime) {
      String trustStr = (String)map.get("commandName") 
                      + (String)map.get("version") 
                      + (String)map.get("osname") 
                      + (String)map.get("osversion") 
                      + (String)map.get("osarch") 
                      + currentTime;
      String hashValue = null;
         
      Logger2.logFine("CspmClientUtil::genHashForPatch", "Hashing string: " + trustStr);
      CryptoManager ccm = CryptoManager.getFipsInstance();
      hashValue = ccm.cbcMacFixedKey(trustStr);

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForPatch", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForPatch", 
                         "Hashing string: " + trustStr 
                          + ", Hash value: " + hashValue);
      }
                  
      return hashValue;
   }  

        
   /**
    * Same scheme as genHashForPatch, but the trust string is the map's ipaddress value followed by
    * currentTime.
    */
   public static String genHashForKeyUpdate(Map map, String currentTime) {
      String trustStr = (String)map.get("ipaddress") + currentTime;
      String hashValue = null;
         
      Logger2.logFine("CspmClientUtil::genHashForKeyUpdate", "Hashing string: " + trustStr);
      CryptoManager ccm = CryptoManager.getFipsInstance();
      hashValue = ccm.cbcMacFixedKey(trustStr);

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForKeyUpdate", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForKeyUpdate", 
                         "Hashing string: " + trustStr 
                          + ", Hash value: " + hashValue);
      }
                  
      return hashValue;
   }  

        
   /**
    * Same trust string and fixed-key digest as genHashForKeyUpdate; only the logging differs.
    */
   public static String genHashForLogin(Map map, String currentTime) {
      String trustStr = (String)map.get("ipaddress") + currentTime;
      String hashValue = null;
         
      CryptoManager ccm = CryptoManager.getFipsInstance();
      hashValue = ccm.cbcMacFixedKey(trustStr);

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForLogin", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForLogin", 
                         "Hashing string: " + trustStr 
                          + ", Hash value: " + hashValue);
      }
                  
      return hashValue;
   }

        
   /**
    * Keyed digest: ipaddress plus currentTime is combined with the account cache's current key
    * through cbcMacConcatenated. Without a key it returns null at once; only null is refused here,
    * so an empty key still reaches the digest.
    */
   public static String genHashForGetAccount(Map map, String currentTime) {
      String contentKey = accountCache.getCurrentKey();
              
      if (contentKey == null) {
         Logger2.logWarning("CspmClientUtil::genHashForGetAccount", "null key value");
         return null;
      }

      String trustStr = (String)map.get("ipaddress") + currentTime;
      String hashValue = null;
         
      Logger2.logFine("CspmClientUtil::genHashForGetAccount", 
                      "Hashing string: " + trustStr + ", CryptoType: " + Configuration.getCryptoType());

      CryptoManager ccm = CryptoManager.getFipsInstance();

      hashValue = ccm.cbcMacConcatenated(trustStr, contentKey);         

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForGetAccount", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForGetAccount", "Good hash value");
      }
        
      return hashValue;
   }     


   /**
    * Same as genHashForGetAccount, but the caller supplies the key.
    */
   private static String genHashForGetAccountWithKey(Map map, String currentTime, String contentKey) {
      if (contentKey == null) {
         Logger2.logWarning("CspmClientUtil::genHashForGetAccount", "null key value");
         return null;
      }

      String trustStr = (String)map.get("ipaddress") + currentTime;
      String hashValue = null;
         
      Logger2.logFine("CspmClientUtil::genHashForGetAccount", 
                      "Hashing string: " + trustStr);

      CryptoManager ccm = CryptoManager.getFipsInstance();

      hashValue = ccm.cbcMacConcatenated(trustStr, contentKey);         

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForGetAccount", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForGetAccount", "Good hash value");
      }
        
      return hashValue;
   }     


   /**
    * Keyed digest of ipaddress plus currentTime with the account cache's current key, taken from
    * digestCache when the same trust string and key were seen before; a null or empty key returns
    * null.
    */
   public static String genHashForEventNotif(Map map, String currentTime) {
      String contentKey = accountCache.getCurrentKey();
              
      if (contentKey == null || contentKey.length() == 0) {
         Logger2.logFine("CspmClientUtil::genHashForEventNotif", "Invalid key");
         return null;
      }

      String trustStr = (String)map.get("ipaddress") + currentTime;
      String hashValue = getCachedDynamicDigest(trustStr, contentKey);         

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForEventNotif", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForEventNotif", 
                         "Hashing string: " + trustStr 
                          + ", Hash value: " + hashValue);
      }
                  
      return hashValue;
   }     


   /**
    * Variant of genHashForEventNotif that takes the key from the caller; here only a null key is
    * refused.
    */
   public static String genHashForEventNotifWithKey(Map map, String currentTime, String contentKey) {
      if (contentKey == null) {
         Logger2.logWarning("CspmClientUtil::genHashForEventNotif", "null key, abort...");
         return null;
      }

      String trustStr = (String)map.get("ipaddress") + currentTime;
      String hashValue = getCachedDynamicDigest(trustStr, contentKey);         

      if (hashValue == null) {
         Logger2.logWarning("CspmClientUtil::genHashForEventNotif", "null hash value");
      }
      else {
         Logger2.logFine("CspmClientUtil::genHashForEventNotif", 
                         "Hashing string: " + trustStr 
                          + ", Hash value: " + hashValue);
      }
                  
      return hashValue;
   }     

        
   /**
    * Current local time as "yyyy-MM-dd HH:mm:ss". The fixed-width pattern puts the largest unit
    * first, so string order matches time order, which isExpired and isBeforeNow rely on. A new
    * formatter is made on each call because one SimpleDateFormat must not be used by several
    * threads at once.
    */
   public static String currentDateTimeString() {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String dateString;
            
      try {
         Date date = new Date();
            
         dateString = format.format(date);
      }
      catch (Exception e) {
         Logger2.logWarning("CspmclientUtil::convertCurDateToString", "Bad date string conversion");
         return null;
      }

      return dateString;
   }            

        
   /**
    * An invalid pattern makes the SimpleDateFormat constructor throw; that exception is caught and
    * the method returns null.
    */
   private static String formatCurrentDate(String format) {
      SimpleDateFormat formatter;
      String dateString;
            
      try {
         formatter = new SimpleDateFormat(format);
      
         Date date = new Date();
            
         dateString = formatter.format(date);
      }
      catch (Exception e) {
         Logger2.logWarning("CspmclientUtil::convertCurDateToString", "Bad date string conversion");
         return null;
      }

      return dateString;
   }            
        

   /**
    * Uses the same pattern and default zone as currentDateTimeString; a null date throws inside
    * format and the method returns null.
    */
   public static String dateToString(Date dd) {
      String dateString;
            
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      try {
         dateString = format.format(dd);
      }
      catch (Exception e) {
         Logger2.logWarning("CspmclientUtil::convertDateToString", "Bad date string conversion");
         return null;
      }

      return dateString;
   }            
        

   private static Date nullDate() {
      return null;
   }            


   /**
    * Parses the text as UTC, then switches the same formatter to the default zone and formats
    * again, so only the zone changes: 12:00:00 UTC becomes 14:00:00 on a machine two hours east of
    * UTC. Null gives null; unparseable text is returned unchanged after its stack trace is
    * printed.
    */
   public static String convertUtcToLocal(String utcDate) {
   	Date theDate;
      		
   	if (utcDate == null) {
   	   return null;
   	}
      	
   	try {
         SimpleDateFormat gmtFrmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
         
         gmtFrmt.setTimeZone (TimeZone.getTimeZone ("UTC"));
   	   theDate = gmtFrmt.parse (utcDate);

   	   gmtFrmt.setTimeZone (TimeZone.getDefault ());
   	   return gmtFrmt.format(theDate);
   	} 
   	catch (Exception e) {
         e.printStackTrace();
   	   return utcDate;	// fall back to the unconverted value
   	}
   } /* convertUtcToLocal */
      	     	   
   public static Date parseDateString(String dateString) {
/*
      returns null if dateString is not in proper format yyyy-MM-dd HH:mm:ss
*/      		
   	Date theDate = null;		// initialize date with null value
      		
   	if (dateString == null) {
   	   return theDate;
   	}
      	
      // Parses in the default zone to match dateToString. DateFormat.parse needs only a leading
      // match, so any text after a valid date and time is ignored.
      SimpleDateFormat gmtFrmt = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
      
   	try {
   	   gmtFrmt.setTimeZone (TimeZone.getDefault ());
   	   theDate = gmtFrmt.parse (dateString);
   	} 
   	catch (Exception e) {
         e.printStackTrace();
   	}

   	return theDate;
   } /* parseDateString */

        
   /**
    * Picks an hour from startHour up to, but not including, endHour, and wraps past midnight when
    * endHour is smaller. For 22 and 2, endHour becomes 26 and the span is 4; the sum ranges from
    * 22 to 25, and 24 and 25 fold back to 0 and 1. Equal bounds return startHour, which also
    * avoids a modulo by zero.
    */
   public static int genRandomHour(int startHour, int endHour) {
      Logger2.logFine("CspmclientUtil::genRandomHours", "startHour " + startHour + " endHour " + endHour);
            
      if (startHour == endHour) {
         return startHour;
      }
            
       SecureRandom rand = new SecureRandom();
       int ri = rand.nextInt();
            
       // convert to positive value
       if (ri < 0) {
         ri = -ri;
       }
            
      if (endHour < startHour) {
         endHour +=24;
      }

       int randHour = startHour + (ri%(endHour - startHour));
            
       // Only the wrapped case reaches 24 or more, and for input hours from 0 to 23 one
       // subtraction of 24 is enough.
       if (randHour >= 24) {
          randHour = randHour - 24;
       }
            
       Logger2.logFine("CspmclientUtil::genRandomHours", "randHour " + randHour);
            
      return randHour;
   }

        
   /**
    * Draws a SecureRandom int, makes it nonnegative and reduces it modulo 60 to a minute value.
    */
   public static int genRandomMinute() {
      SecureRandom rand = new SecureRandom();
      int ri = rand.nextInt();
            
      // convert to positive value
      if (ri < 0) {
         ri = -ri;
      }

      ri%=60;
            
      return ri;
   }
   
   /**
    * Compares formatted strings, relying on the sortable pattern; a target equal to the current
    * second is not expired, and a null date, which formats to null, counts as expired.
    */
   private static boolean isExpired(Date targetDate) {
      String targetDateStr = dateToString(targetDate);

      if (targetDateStr != null && targetDateStr.compareTo(currentDateTimeString()) >= 0) {
         return false;
      }
            
      return true;
   }            


   /**
    * The argument must be non-null and in the "yyyy-MM-dd HH:mm:ss" form for string order to
    * follow time; a value equal to the current second is not before now.
    */
   public static boolean isBeforeNow(String targetDateStr) {
      if (targetDateStr.compareTo(currentDateTimeString()) < 0) {
         return true;
      }
            
      return false;
   }            
            

   /**
    * The header named by Configuration.trustString carries the caller's clock in milliseconds, and
    * DIGEST must equal the fixed-key digest of that exact text; enablefips is only logged. The age
    * must then be at least 0 ms and under 120000 ms. Sent at 1000 and checked at 61000, the age is
    * 60000 and passes; checked at 121000, it is 120000 and fails. A timestamp ahead of the local
    * clock gives a negative age and fails.
    */
   public static boolean authenticateLocalUser(HttpServletRequest request) {
      String enableFips;
      CryptoManager ccm;
      
      String currentHA1 = request.getHeader("DIGEST");
      // the client's time in milliseconds, also the digested value
      String currentSecond = request.getHeader(Configuration.trustString);
     
      enableFips = request.getHeader("enablefips");

      if (currentSecond == null || currentHA1 == null) {
         Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "cs: " + currentSecond + ". ha1: " + currentHA1);
            
         return false;
      }

      String clientDigest;
      
      ccm = CryptoManager.getFipsInstance();
      clientDigest = ccm.cbcMacFixedKey(currentSecond);
      
      if (clientDigest == null || !currentHA1.equals(clientDigest)) {
         Logger2.logFine("CspmClientUtil::authenticateLocalUser", "Mismatch script digest: " + currentHA1 
                                + ", script enablefips: " + enableFips
                                + " [client enablefips: " + Configuration.getCryptoType().equals("CRYPTO_TYPE_FIPS") + "]"
                        );

         return false;
      }
      
      long curTime = System.currentTimeMillis();
      // The timestamp is parsed only after the digest matches; non-numeric text throws
      // NumberFormatException out of the method.
      long userTime = Long.parseLong(currentSecond);
      long timeout = curTime - userTime;

      if (timeout < 0 || timeout >= 120000L) {
         Logger2.logWarning("CspmClientUtil::authenticateLocalUser", "Timeout msec: " + timeout + "ct: " + curTime + " ut: " + userTime);
            
         return false;
      }

      Logger2.logFine("CspmClientUtil::authenticateLocalUser", "Authenticated script digest: " + currentHA1 
                           + ", script enablefips: " + enableFips
                           + ", client digest: " + clientDigest
                           + " [client enablefips: " + Configuration.getCryptoType().equals("CRYPTO_TYPE_FIPS") + "]"
                     );

      return true;      
   }

   /**
    * DIGEST must equal the keyed digest of the ipaddress header followed by the create_date
    * header, using the account cache's current key and the shared digest cache. A missing DIGEST,
    * a missing or empty key, or a failed digest all give false; a missing ipaddress or create_date
    * header adds the text "null".
    */
   public static boolean authenticateCSPMServer(HttpServletRequest request) {
      String digest = request.getHeader("DIGEST");
      String expectedDigest = null;

      if (digest == null) {
         return false;
      }
      
      String trustStr = request.getHeader("ipaddress") + request.getHeader("create_date");      
      String contentKey = accountCache.getCurrentKey();

      if (contentKey == null || contentKey.length() == 0) {
         Logger2.logWarning("CspmClientUtil::authenticateCSPMServer", "Invalid key");
         return false;
      }

      expectedDigest = getCachedDynamicDigest(trustStr, contentKey);              
            
      if (expectedDigest == null) {
         Logger2.logWarning("CspmClientUtil::authenticateCSPMServer", "null hash value");
         return false;
      }
      else {
         Logger2.logFine("CspmClientUtil::authenticateCSPMServer", 
                         "Hashing string: " + trustStr);
      }
      
      return digest.equals(expectedDigest);
   }

   /**
    * Same check as authenticateCSPMServer but with the fixed-key digest, so no account key or
    * digestCache is involved.
    */
   public static boolean authenticateCSPMServerFixedKey(HttpServletRequest request) {
      String digest = request.getHeader("DIGEST");
      String expectedDigest = null;
      CryptoManager ccm;

      if (digest == null) {
         return false;
      }
      
      String trustStr = request.getHeader("ipaddress") + request.getHeader("create_date");      
     
      ccm = CryptoManager.getFipsInstance();
      expectedDigest = ccm.cbcMacFixedKey(trustStr);
      
      if (expectedDigest == null) {
         Logger2.logWarning("CspmClientUtil::authenticateCSPMServerFixedKey", "null hash value");
         return false;
      }
      else {
         Logger2.logFine("CspmClientUtil::authenticateCSPMServerFixedKey", 
                         "Hashing string: " + trustStr);
      }
      
      return digest.equals(expectedDigest);
   }



   @SneakyThrows
   public static Object deserialize(String dbData) {
      ObjectInputStream in;
      Object out = null;
      
      in = null;
      
      try {
         ByteArrayInputStream inBytes = new ByteArrayInputStream(HexCodec.fromHex(dbData.toCharArray()));

         in = new ObjectInputStream(inBytes);
         out = in.readObject();
      }
      catch(Exception err)
      {
         throw err;
      }
      finally
      {
         if (in != null) {
            in.close();
         }
      }
   
      return out;
   }      
   
   @SneakyThrows
   public static String readFirstLine(String inputFile) {
      BufferedReader in = null;
      StringBuilder str;
      
      str = new StringBuilder(8192);
      
      try {
         in = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));

         String line = in.readLine();
         str.append(line != null ? line : "");
      }
      catch(Exception err) {
         throw err;
      }
      finally {
         if (in != null) {
            in.close();
         }
      }
      
      return str.toString();
   }      
   
   /**
    * Returns obj as hex-encoded Java serialization, the form deserialize reads back. With syncFlag
    * set, the write holds AccountCache.cacheLock, so no code synchronized on that lock runs while
    * the object is written.
    */
   @SneakyThrows
   public static String serialize(Object obj, boolean syncFlag) {
      ObjectOutputStream out = null;
      ByteArrayOutputStream outBytes = null;
      
      try {
         outBytes = new ByteArrayOutputStream();         
         out = new ObjectOutputStream(outBytes);
         if (syncFlag) {
            synchronized (AccountCache.cacheLock) {         
               out.writeObject(obj);
               out.flush();
            }            
         }
         else {
            out.writeObject(obj);
            out.flush();
         }
      }
      catch (Exception err) {
         throw err;
      }
      finally {
         if (out != null) {  
            out.close();
         }
      }
      
      // ByteArrayOutputStream keeps its bytes after close, so all written bytes are still
      // available here.
      return String.valueOf(HexCodec.toHex(outBytes.toByteArray()));
   }      

   public static void persistCache(String cacheFile) {
      FileSaveThread.save(cacheFile);      
   }      

   /**
    * Splits on any of the delimiter characters, trims each token and drops tokens that are empty:
    * " a, ,b " with "," gives [a, b]. Null input returns the shared emptyList instance, so adding
    * to it would change what later null calls receive.
    */
   public static ArrayList splitTokens(String str, String delims) {
      if (str == null) {
         return emptyList;
      }
      
      ArrayList arrayList = new ArrayList();

      StringTokenizer tok = new StringTokenizer(str, delims);

      while (tok.hasMoreTokens()) {
         String token = tok.nextToken();

         token = token.trim();
         if (token.length() > 0) {
            arrayList.add(token);
         }
      }

      return arrayList;
   }
   

   /**
    * Looks up "trustStr:contentKey" and computes cbcMacConcatenated on a miss. Only non-null
    * digests are stored, so a digest that fails is recomputed on every call. When the cache holds
    * more than 100 entries it is cleared completely before the new entry goes in, so it never
    * exceeds 101 entries. Hashtable locks each get and each put, but not the pair, so two threads
    * may both compute and store the same entry.
    */
   private static String getCachedDynamicDigest(String trustStr, String contentKey) {
      String hashValue = (String)digestCache.get(trustStr + ":" + contentKey);
      CryptoManager ccm;

      if (hashValue == null) {
         ccm = CryptoManager.getFipsInstance();

         hashValue = ccm.cbcMacConcatenated(trustStr, contentKey);         
         
         if (hashValue != null) {
            if (digestCache.size() > 100) {
               digestCache.clear();   
               Logger2.logFine("CspmClientUtil::getCachedDynamicDigest", "Cleared hash cache");
            }
              
            digestCache.put(trustStr + ":" + contentKey, hashValue);
         }

         Logger2.logFine("CspmClientUtil::getCachedDynamicDigest", 
                         "Computed hash for TrustString=" + trustStr);
      }
      else {         
         Logger2.logFine("CspmClientUtil::getCachedDynamicDigest", 
                         "Retrieved hash for TrustString=" + trustStr);
      }
      
      return hashValue;
   } /* getCachedDynamicDigest */
}
