package com.pelrerix.cspm.client;

/**
 * The account, host and credentials an agent operation acts on, and the reply blocks the agent
 * operations send back. As a row of a scheduled task list it also carries the task's name and
 * status.
 */
public abstract class EventContext {

	protected String server = null;
	protected String accountId = null;
	protected String password = null;
	protected String loginAccountId = null;
	protected String loginPassword = null;
	protected String domain = null;
	protected String targetServiceName = null;
	protected String targetServiceStatus = null;

	/**
	 * A reply with the status code the message maps to in CSPMAgentService.errorCodeMap (440 for a
	 * message not listed there), the message, and the content (none when null).
	 */
	public static String constructGeneralEventXMLBlock(String message, String content) {
		String statusCode = (String) CSPMAgentService.errorCodeMap.get(message);
		StringBuilder block = new StringBuilder(500);
		block.append("<?xml version=\"1.0\" ?>");
		block.append("<eventReponse>");
		block.append("<statusCode>").append(statusCode != null ? statusCode : "440").append("</statusCode>");
		block.append("<errorMessage>").append(message).append("</errorMessage>");
		block.append("<content>");
		block.append("<extended_status>");
		if (content != null) {
			block.append(content);
		}
		block.append("</extended_status>");
		block.append("</content>");
		block.append("</eventReponse>");
		return block.toString();
	}

	public static String getXMLBlock(String[] details, String message, String statusCode, EventInterface eventData) {
		return CSPMAgentService.buildResponseFromArray(details, message, statusCode, eventData);
	}

	public String getServer() {
		return server;
	}

	public String getDomain() {
		return domain;
	}

	public String getAdminUID() {
		return loginAccountId;
	}

	public String getAdminPassword() {
		return loginPassword;
	}

	public String getUserAccountName() {
		return accountId;
	}

	public String getUserAccountPaswd() {
		return password;
	}

	public String getTargetServiceName() {
		return targetServiceName;
	}

	public void setTargetServiceName(String targetServiceName) {
		this.targetServiceName = targetServiceName;
	}

	public String getTargetServiceStatus() {
		return targetServiceStatus;
	}
}
