package com.pelrerix.cspm.client;

/**
 * Implementations carry one operation's outcome, its event ID, the processing message and whether
 * it should be posted to the server.
 */
public interface EventInterface {

	/**
	 * Get the status of the operation
	 * 
	 * @return the operation status
	 */
	public boolean getOperationStatus();

	public void setOperationStatus(boolean operationStatus);

	/**
	 * Get the event id of the given operation request
	 * 
	 * @return the event ID
	 */
	public String getEventId();

	public void setEventId(String eventId);

	/**
	 * Should posting of message to server be attemted or not
	 */
	public void setNeedPostToServer(boolean postToServer);

	public boolean getNeedPostToServerFlag();

	/**
	 * Set the message processed by the event
	 */
	public void setEventProcessMessage(String message);

	/**
	 * Get the message which processed by the event
	 * 
	 * @return the message which processed by the event
	 */
	public String getEventProcessMessage();
}
