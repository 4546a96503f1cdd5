/*
 * Declares five native methods implemented in the cpaagentjni library, each taking domain and
 * credential strings. The three list methods also take an ArrayList and return a String, while
 * updateScheduledTask returns a String array.
 */
package com.pelrerix.cspm.client;

public class CPAAgentJNIModule {

	static {
		// Runs once when the class is initialized, before any native call or main; if the library
		// cannot be found, the JVM throws UnsatisfiedLinkError and the class cannot be used.
		System.loadLibrary("cpaagentjni");
	}

	
	public native String listServicesByHost(String domain, String server, String admin, String adminPassword,java.util.ArrayList serviceList);
	public native String listScheduledTaskByHost(String domain, String server, String admin, String adminPassword,java.util.ArrayList scheduledTaskList);
	public native String [] updateScheduledTask(String domain, String admin, String adminPassword, String user,String userPassword, String taskName, boolean isSystemTask);
	public native String verifyLocalWindowsPassword(String domain, String host, String user, String password);
	public native String listAccountsByHost(String domain, String server, String admin, String adminPassword, String searchCriteria, java.util.ArrayList accountsList);
    /**
     * Exercises only the domain-name shortening and calls no native method, yet still needs the
     * library because the static block runs first. For agent-host.example, the text before the
     * first dot gives agent-host, which is under the length cap and is printed.
     */
    public static void main(String[] args) {  
    	String origDomainNetbiosName = "agent-host.example";
    	String domainNetbiosName;
    	int index = origDomainNetbiosName.indexOf(".");
    	if(index != -1){
    		domainNetbiosName = origDomainNetbiosName.substring(0,index);
    	}
    	else{
    		domainNetbiosName = origDomainNetbiosName;
    	}
    	// NetBIOS names are limited to 15 characters
    	if(domainNetbiosName.length() > 15){
			domainNetbiosName = domainNetbiosName.substring(0,15);
		}
    	
		System.out.println("Domain=" + domainNetbiosName);
    	
    }  
}
