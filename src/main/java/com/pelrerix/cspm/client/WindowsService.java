/*
 * Mutable holder for a Windows service's name, account name, status and dependency list, each null
 * until it is set.
 */
package com.pelrerix.cspm.client;

import java.util.ArrayList;

public class WindowsService {
	
	private String serviceName = null;
	private String serviceAccountName = null;
	private String serviceStatus = null;
	private ArrayList serviceDependencies = null;
		
	public WindowsService() {
	}
	
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
		
	public void setServiceAccountName(String serviceAccountName) {
		this.serviceAccountName = serviceAccountName;
	}
	
	public void setServiceStatus(String serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
	
	/**
	 * Appends one dependency per call and creates the list on first use; duplicates are kept and
	 * earlier entries are never replaced.
	 */
	public void setServiceDependencies(String serviceDependency) {
		if (this.serviceDependencies ==null)
			this.serviceDependencies = new ArrayList();
		
		this.serviceDependencies.add(serviceDependency);
	}


	
	public String getServiceName() {
		return serviceName;
	}
	
	public boolean isThisOK(Object isThisOK)
	{
		return true;
	}
	
	public String getServiceAccountName() {
		return serviceAccountName;
	}
	
	public String getServiceStatus() {
		return serviceStatus;
	}
	
	/**
	 * Returns the stored list itself, or null if no dependency has been added.
	 */
	public ArrayList getServiceDependencies() {
		return serviceDependencies;
	}
	
}
