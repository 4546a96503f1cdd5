package com.pelrerix.cspm.client;

public class CPAAgentJNIModule {

	static {
		System.loadLibrary("cpaagentjni");
	}

	
	public native String listServicesByHost(String remoteUser, String domainNetbiosName, String password, String hostDns,java.util.ArrayList serviceList);
	public native String listScheduledTaskByHost(String remoteUser, String domainNetbiosName, String password, String hostDns,java.util.ArrayList scheduledTaskList);
	public native String [] updateScheduledTask(String remoteUser, String domainNetbiosName, String password, String taskName,String newPassword, String newAuthorizationID, boolean issystemTask);
	public native String verifyLocalWindowsPassword(String username, String domain, String password, String executionId);
	public native String listAccountsByHost(String remoteUser, String domainNetbiosName, String password, String hostDns, String appName, java.util.ArrayList accountsList);
    public static void main(String[] args) {  
    	String origDomainNetbiosName = "agent-host.example";
    	String domainNetbiosName;
    	// The NetBIOS name is the label before the first dot, and a name with no dot is used
    	// whole. Here "agent-host.example" gives "agent-host", ten characters, so the cap below
    	// leaves it unchanged.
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
