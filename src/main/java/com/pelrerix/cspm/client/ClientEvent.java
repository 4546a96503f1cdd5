/*
 * Carries the parameters of one client request as a mutable set of values. The object passed to
 * the constructor is the sender. The other fields are filled in through setters before the event
 * goes to a dispatcher, which reads them back through the getters. Single values start null and
 * the flag starts false; of the four lists, only the script-id and account-number-id lists exist
 * from the start.
 */
package com.pelrerix.cspm.client;

import java.util.ArrayList;
import java.util.EventObject;

public final class ClientEvent extends EventObject  {
   private static final long serialVersionUID = 530627800683699862L;

   private Account account;
   private String eventName;
   private String eventId;
   private String scriptName;
   private String scriptLocation;
   private String scriptId;
   private String scriptAuthorizationID;
   private String accountNumId;
   private String contentKey;
   /**
    * Raw list types: element types are not checked, so readers must cast whatever they take out.
    */
   private ArrayList scriptAuthorizationIDs;   
   private ArrayList scriptIds;
   private ArrayList accountNumIds;
   private ArrayList eventIds;   
   private boolean xmlRequested;


   /**
    * Only scriptIds and accountNumIds are created here, as empty lists with capacities 5 and 1;
    * scriptAuthorizationIDs and eventIds stay null until their setters run, so callers of those
    * getters must handle null. EventObject rejects a null source with IllegalArgumentException.
    */
   public ClientEvent(Object eventSource) {
      super(eventSource);
      this.account = null;
      this.eventName = null;
      this.eventId = null;
      this.scriptName = null;
      this.scriptLocation = null;
      this.scriptId = null;
      this.scriptAuthorizationID = null;
      this.accountNumId = null;
      this.contentKey = null;
      this.scriptAuthorizationIDs = null;
      this.scriptIds = new ArrayList(5);
      this.accountNumIds = new ArrayList(1);
      this.eventIds = null;
      this.xmlRequested = false;
   }

   public final void setEventName(String eventName) {
      this.eventName = eventName;
   }

   public final void setAccount(Account account) {
      this.account = account;
   }

   public final void setEventId(String eventId) {
      this.eventId = eventId;
   }

   public final void setScriptLocation(String scriptLocation) {
      this.scriptLocation = scriptLocation;
   }

   public final void setScriptName(String scriptName) {
      this.scriptName = scriptName;
   }

   public final void setScriptId(String scriptId) {
      this.scriptId = scriptId;
   }

   public final void setScriptAuthorizationID(String scriptAuthorizationID) {
      this.scriptAuthorizationID = scriptAuthorizationID;
   }

   public final void setAccountNumId(String accountNumId) {
      // Turns the "no account" markers into null: setAccountNumId("-1") and setAccountNumId("")
      // both make getAccountNumId() return null, while a value such as "42" is kept as given.
      if (accountNumId != null && (accountNumId.length() <= 0 || accountNumId.equals("-1"))) {
         accountNumId = null;
      }
      
      this.accountNumId = accountNumId;
   }

   public final void setAccountNumIds(ArrayList accountNumIds) {
      // Stores the caller's list itself, so later changes by either side are seen by both; passing
      // null replaces the initial empty list with null.
      this.accountNumIds = accountNumIds;
   }

   public final void setScriptIds(ArrayList scriptIds) {
      this.scriptIds = scriptIds;
   }

   public final void setXmlRequested(boolean xmlRequested) {
      this.xmlRequested = xmlRequested;
   }

   public final Account getAccount() {
      return this.account;
   }

   public final String getEventName() {
      return this.eventName;
   }

   public final String getScriptLocation() {
      return this.scriptLocation;
   }

   public final String getScriptName() {
      return this.scriptName;
   }

   public final String getScriptId() {
      return this.scriptId;
   }

   public final String getEventId() {
      return this.eventId;
   }

   public final String getScriptAuthorizationID() {
      return this.scriptAuthorizationID;
   }

   public final String getAccountNumId() {
      return this.accountNumId;
   }
   
   public final void setContentKey(String contentKey) {
         this.contentKey = contentKey;
   }

   public final String getContentKey() {
      return this.contentKey;
   }

   public final ArrayList getScriptAuthorizationIDs() {
      return this.scriptAuthorizationIDs;
   }

   public final void setScriptAuthorizationIDs(ArrayList scriptAuthorizationIDs) {
      this.scriptAuthorizationIDs = scriptAuthorizationIDs;
   }

   public final ArrayList getEventIds() {
      return this.eventIds;
   }

   public final void setEventIds(ArrayList eventIds) {
      this.eventIds = eventIds;
   }

   public final ArrayList getAccountNumIds() {
      return this.accountNumIds;
   }

   public final ArrayList getScriptIds() {
      return this.scriptIds;
   }

   public final boolean isXmlRequested() {
      return this.xmlRequested;
   }
}
