package com.pelrerix.cspm.client;

public class WindowsAccountDetails {
	
	/*
	 * Bean holding a Windows account's user id and whether it is enabled.
	 */
	private String accountUserId;
	private boolean enabled;
	
	public String getAccountUserId() {
		return accountUserId;
	}
	
	public void setAccountUserId(String accountUserId) {
		this.accountUserId = accountUserId;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	
}
