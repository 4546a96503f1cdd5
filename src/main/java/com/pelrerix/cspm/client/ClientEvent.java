package com.pelrerix.cspm.client;

import java.util.ArrayList;
import java.util.EventObject;

public final class ClientEvent extends EventObject  {
   private static final long serialVersionUID = 530627800683699862L;

   private Account account;
   private String eventName;
   private String scriptName;
   private String patchName;
   private String version;
   private String osName;
   private String osArch;
   private String ipAddress;
   private String cryptoType;
   private ArrayList patchFiles;   
   private ArrayList results;
   private ArrayList errors;
   private ArrayList scripts;   
   private boolean xmlRequested;


   public ClientEvent(Object eventSource) {
      super(eventSource);
      this.account = null;
      this.eventName = null;
      this.scriptName = null;
      this.patchName = null;
      this.version = null;
      this.osName = null;
      this.osArch = null;
      this.ipAddress = null;
      this.cryptoType = null;
      this.patchFiles = null;
      this.results = new ArrayList(5);
      this.errors = new ArrayList(1);
      this.scripts = null;
      this.xmlRequested = false;
   }

   public final void setEventName(String eventName) {
      this.eventName = eventName;
   }

   public final void setAccount(Account account) {
      this.account = account;
   }

   public final void setScriptName(String scriptName) {
      this.scriptName = scriptName;
   }

   public final void setVersion(String version) {
      this.version = version;
   }

   public final void setPatchName(String patchName) {
      this.patchName = patchName;
   }

   public final void setOsName(String osName) {
      this.osName = osName;
   }

   public final void setOsArch(String osArch) {
      this.osArch = osArch;
   }

   public final void setIpAddress(String ipAddress) {
      if (ipAddress != null && (ipAddress.length() <= 0 || ipAddress.equals("-1"))) {
         ipAddress = null;
      }
      
      this.ipAddress = ipAddress;
   }

   public final void setErrors(ArrayList errors) {
      this.errors = errors;
   }

   public final void setResults(ArrayList results) {
      this.results = results;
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

   public final String getVersion() {
      return this.version;
   }

   public final String getPatchName() {
      return this.patchName;
   }

   public final String getOsName() {
      return this.osName;
   }

   public final String getScriptName() {
      return this.scriptName;
   }

   public final String getOsArch() {
      return this.osArch;
   }

   public final String getIpAddress() {
      return this.ipAddress;
   }
   
   public final void setCryptoType(String cryptoType) {
         this.cryptoType = cryptoType;
   }

   public final String getCryptoType() {
      return this.cryptoType;
   }

   public final ArrayList getPatchFiles() {
      return this.patchFiles;
   }

   public final void setPatchFiles(ArrayList patchFiles) {
      this.patchFiles = patchFiles;
   }

   public final ArrayList getScripts() {
      return this.scripts;
   }

   public final void setScripts(ArrayList scripts) {
      this.scripts = scripts;
   }

   public final ArrayList getErrors() {
      return this.errors;
   }

   public final ArrayList getResults() {
      return this.results;
   }

   public final boolean isXmlRequested() {
      return this.xmlRequested;
   }
}
