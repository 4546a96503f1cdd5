/*
 * Holds one account's credentials together with the script and execution details, and the flags
 * that say which of those details must be checked, as a serializable, cloneable value object.
 * Callers fill it either through the eight-argument constructor or through the no-argument one
 * plus setters. The string-taking flag setters accept text values, and some of them can only clear
 * a flag. copyObject hands out a field-by-field copy. The private equals compares the identifying
 * and checked fields, using CacheBase for the script name, path and location. toString renders
 * most fields as text but not the password.
 */
package com.pelrerix.cspm.client;

import java.io.Serializable;

public class Account implements Serializable, Cloneable
{
    /**
     * Kept fixed so that objects serialized under this value still deserialize after compatible
     * changes to the class; changing it makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -7598172083404452336L;
    
    /**
     * Has no default, unlike password, so it stays null until setAccountID is called; the private
     * equals calls equals on it and so needs it set.
     */
    private String    accountID;
    /**
     * Starts as an empty string rather than null, and toString never prints it.
     */
    private String    password                 = "";
    private String    type;
    /**
     * Null after the no-argument constructor, but set to the all-zero date-time text by the
     * eight-argument one.
     */
    private String    expiryDateTime;
    /**
     * Starts true and changes only when setCacheAllow receives exactly "true" or "false".
     */
    private boolean   cacheAllow               = true;
    private String  targetAlias;
    private String    executionId = "";
    private String    scriptName = "";
    private String    scriptPath = "";
    private String    scriptLocation = "";
    private String    scriptHash = "";
    private String    scriptStat = "";
    private String    scriptId = "";
    private String    scriptAuthorizationID = "";
    private String    xmlField = "";
    /**
     * These three check flags start true, while checkFilePath below starts false; the string
     * setters for these three can only clear them, never set them.
     */
    private boolean   checkExecutionId = true;
    private boolean   checkScriptPath = true;
    private boolean   checkScriptHash = true;
    private boolean   checkFilePath = false;
    private String    reserve1Field = "";
    private String    reserve2Field = "";
    private String    command;
    private String    errorCode;
    /**
     * Kept as text rather than a boolean and starts as the string false; setBypassFlg stores any
     * string unchanged, including null.
     */
    private String    bypassFlg     = "false";
    private String timeStamp = null;
    private String contentKey = null;
    /**
     * Only setWaitForHttpsEntryTimeExp changes this, and only to true; no method clears it again.
     */
    private boolean waitForHttpsEntryTimeExp = false;


    /**
     * Copies the eight values as given, with no null checks, and sets expiryDateTime to the
     * all-zero text so it is not null; every other field keeps its declared default.
     */
    public Account(String executionId, String targetAlias, String command,
        String scriptPath, String scriptName, String scriptLocation, String scriptHash, 
        String scriptStat) {
        this.executionId = executionId;
        this.targetAlias = targetAlias;
        this.command = command;
        this.scriptPath = scriptPath;
        this.scriptName = scriptName;
        this.scriptLocation = scriptLocation;
        this.scriptHash = scriptHash;
        this.scriptStat = scriptStat;
        this.expiryDateTime="0000-00-00 00:00:00";
    }

    /**
     * Leaves every field at its declared default, so accountID, type, expiryDateTime, targetAlias,
     * command, errorCode, timeStamp and contentKey start null.
     */
    public Account()
    {

    }
    
    // Getters

    public String getAccountID(){
        return this.accountID;
    }
    
    public String getPassword(){
        return this.password;
    }
    
    public String getTargetAlias(){
        return this.targetAlias;
    }
    
    public String getCommand(){
        return this.command;
    }
    
    public String getScriptName(){
        return this.scriptName;
    }
    
    public String getScriptPath(){
        return this.scriptPath;
    }
    
    public String getScriptLocation(){
        return this.scriptLocation;
    }
    
    public String getScriptHash(){
        return this.scriptHash;
    }
    
    public String getScriptStat(){
        return this.scriptStat;
    }
    
    public String getType(){
        return this.type;
    }
    
    public String getErrorCode(){
        return this.errorCode;
    }

    public String getExpiryDateTime(){
        return this.expiryDateTime;
    }
    
    public boolean getCacheAllow(){
        return this.cacheAllow;
    }

    public String getBypassFlg(){
        return this.bypassFlg;
    }

    public String getExecutionId(){
        return this.executionId;
    }

    public boolean isCheckExecutionId(){
        return this.checkExecutionId;
    }

    public boolean isCheckScriptHash(){
        return this.checkScriptHash;
    }

    public boolean isCheckScriptPath(){
        return this.checkScriptPath;
    }
    
    public String getTimeStamp(){
        return this.timeStamp;
    }
    
    public String getContentKey(){
        return this.contentKey;
    }
    
    public boolean getWaitForHttpsEntryTimeExp(){
        return this.waitForHttpsEntryTimeExp;
    }
    
    /**
     * @return the script authorization ID
     */
    public String getScriptAuthorizationID() {
        return scriptAuthorizationID;
    }

    /**
     * @return scriptID
     */
    public String getScriptId() {
        return scriptId;
    }

    /**
     * @return reserve1
     */
    public String getReserve1Field() {
      return reserve1Field;
    }

    /**
     * @return reserve2
     */
    public String getReserve2Field() {
      return reserve2Field;
    }

    /**
     * @return xmlfield
     */
    public String getXMLField() {
      return xmlField;
    }

    public boolean isCheckFilePath(){
        return this.checkFilePath;
   }
    
   // Setters
    
    public void setXMLField(String xmlField){
        this.xmlField = xmlField;
    }
    
    public void setScriptId(String scriptID){
        this.scriptId = scriptID;
    }
    
    public void setAccountID(String accountID){
        this.accountID = accountID;
    }

    public void setPassword(String password){
        this.password = password;
    }
    
    public void setTargetAlias(String targetAlias){
        this.targetAlias = targetAlias;
    }
    
    public void setScriptName(String scriptName){
        this.scriptName = scriptName;
    }
    
    public void setScriptPath(String scriptPath){
        this.scriptPath = scriptPath;
    }
    
    public void setScriptLocation(String scriptLocation){
        this.scriptLocation = scriptLocation;
    }
    
    public void setScriptHash(String scriptHash){
        this.scriptHash = scriptHash;
    }
    
    public void setScriptStat(String scriptStat){
        this.scriptStat = scriptStat;
    }
    
    public void setType(String type){
        this.type = type;
    }

    public void setErrorCode(String errCode){
        this.errorCode = errCode;
    }

    public void setExpiryDateTime(String expiryDateTime){
        this.expiryDateTime = expiryDateTime;
    }
    
    /**
     * Compares case-sensitively: only exact "true" or "false" changes the flag, so "TRUE" or ""
     * leaves the previous value in place, and null throws NullPointerException from the equals
     * call.
     */
    public void setCacheAllow(String cacheAllow){
        if (cacheAllow.equals("false"))
        {
            this.cacheAllow = false;
        }
        else
        if (cacheAllow.equals("true"))
        {
            this.cacheAllow = true;
        }
    }
    
   
    public void setBypassFlg(String curFlag){
        this.bypassFlg = curFlag;
    }
   
   
    public void setExecutionId(String executionId){
        this.executionId = executionId;
    }
   
    /**
     * Only the exact string "false" clears the flag; any other text, including "true", leaves it
     * unchanged, so only the boolean overload can turn it back on. Null throws
     * NullPointerException.
     */
    public void setCheckExecutionId(String checkExecutionId){
        if (checkExecutionId.equals("false"))
        {
            this.checkExecutionId = false;
        }
    }
    
    public void setCheckExecutionId(boolean checkExecutionId){
        this.checkExecutionId = checkExecutionId;
    }

    /**
     * Same rule as the string form of setCheckExecutionId: only "false" has an effect, and only
     * the boolean overload can restore true.
     */
    public void setCheckScriptPath(String checkScriptPath){
        if (checkScriptPath.equals("false"))
        {
            this.checkScriptPath = false;
        }
    }
    
    public void setCheckScriptPath(boolean checkScriptPath){
        this.checkScriptPath = checkScriptPath;
    }
    
    /**
     * Same one-way rule: "false" clears the flag, any other text is ignored, and null throws.
     */
    public void setCheckScriptHash(String checkScriptHash){
        if (checkScriptHash.equals("false"))
        {
            this.checkScriptHash = false;
        }
    }
    
    public void setCheckScriptHash(boolean checkScriptHash){
        this.checkScriptHash = checkScriptHash;
    }
    
    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }
    
    public void setContentKey(String contentKey){
        this.contentKey = contentKey;
    }
    
    /**
     * Takes no argument and can only set the flag to true.
     */
    public void setWaitForHttpsEntryTimeExp()
    {
        this.waitForHttpsEntryTimeExp = true;
    }
    
    /**
     * @param scriptauthorizationID
     * 	The script authorization ID to set.
     */
    public void setScriptAuthorizationID(String scriptauthorizationID) {
        this.scriptAuthorizationID = scriptauthorizationID;
    }

    /**
     * @param reserve1
     * 	The reserve1 field to set.
     */
    public void setReserve1Field(String reserve1) {
        this.reserve1Field = reserve1;
    }

    /**
     * @param reserve2
     * 	The reserve2 field to set.
     */
    public void setReserve2Field(String reserve2) {
        this.reserve2Field = reserve2;
    }

    /**
     * Unlike the other string flag setters, this uses Boolean.parseBoolean, so "TRUE" or "True"
     * give true and any other text, including null, gives false. It can therefore both set and
     * clear the flag.
     */
    public void setCheckFilePath(String checkFilePath) {
        this.checkFilePath = Boolean.parseBoolean(checkFilePath);
    }

    /**
     * Uses Object.clone, which copies each field value into a new Account, so the String fields
     * are shared between the copy and the original. On any exception it prints the stack trace and
     * returns null, so callers must handle a null result.
     */
    public Account copyObject(){
        Account tmp = null;
        try {
             tmp = (Account) this.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return tmp;
    }

    /**
     * Returns false as soon as any listed field differs. accountID, targetAlias, executionId,
     * expiryDateTime, password, scriptAuthorizationID, xmlField and scriptHash must be non-null on
     * this object because equals is called on them. Script name, path and location go through
     * CacheBase.matchTwoStringsByPlatform instead of String.equals. Type, command, error code,
     * script stat and id, the reserve fields, bypass and cache flags, timestamp and content key
     * are not compared.
     */
    private boolean equals(Account matchingAccount){
        if (!getAccountID().equals(matchingAccount.getAccountID())         ||
             !getTargetAlias().equals(matchingAccount.getTargetAlias())     ||
             !getExecutionId().equals(matchingAccount.getExecutionId())     ||
             !getExpiryDateTime().equals(matchingAccount.getExpiryDateTime()) ||
             !getPassword().equals(matchingAccount.getPassword())           ||
             isCheckExecutionId() != matchingAccount.isCheckExecutionId()  ||
             isCheckScriptPath() != matchingAccount.isCheckScriptPath()  ||
             !getScriptAuthorizationID().equals(matchingAccount.getScriptAuthorizationID())           ||
             isCheckScriptHash() != matchingAccount.isCheckScriptHash()    ||
             isCheckFilePath() != matchingAccount.isCheckFilePath()        ||
             !getXMLField().equals(matchingAccount.getXMLField())           ||
             !getScriptHash().equals(matchingAccount.getScriptHash())       ||
            !CacheBase.matchTwoStringsByPlatform(getScriptName(), matchingAccount.getScriptName())         ||
            !CacheBase.matchTwoStringsByPlatform(getScriptPath(), matchingAccount.getScriptPath())         ||
            !CacheBase.matchTwoStringsByPlatform(getScriptLocation(), matchingAccount.getScriptLocation()) )
        {
                  return false;
        } 	     
        return true;
    }

    /**
     * Reserve2 is labelled matchingAccount Num ID and reserve1 Server First Ind. Password, type,
     * command, error code, xml field, timestamp and content key are left out, and null fields
     * print as null.
     */
    public String toString(){
        return "Target Alias=" + getTargetAlias()   + ", Script Name="             + getScriptName() + 
               ", Authorization ID="      + getScriptAuthorizationID() +
               ", matchingAccount ID=" + getAccountID() + ", Expiry DateTime=" + getExpiryDateTime() + 
               ", matchingAccount Num ID="   + getReserve2Field() + ", Server First Ind=" + getReserve1Field() +
               ", Bypass Flag=" + getBypassFlg() + ", Cache Allow=" + getCacheAllow() + ", Script ID=" + getScriptId() +
               ", Script Stat=" + getScriptStat() + ", Check Script Path=" + isCheckScriptPath() + 
               ", Script Path=" + getScriptPath() +
               ", Check File Path=" + isCheckFilePath() +
               ", Script Location=" + getScriptLocation() +
               ", Check Script Hash=" + isCheckScriptHash() +
               ", Script Hash=" + getScriptHash() +
               ", Check Execution ID=" + isCheckExecutionId() +
               ", Execution ID=" + getExecutionId();
    }

}
