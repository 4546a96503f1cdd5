package com.pelrerix.cspm.client;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Each instance serves one event: it holds that event's parameters and its provider, and it is
 * passed to the provider as the EventInterface so the provider can set the status and event ID.
 */
public final class EventDispatcher implements EventInterface
{

    // constants
    private static String providerKey = "cpa_agent_provider";
    private static String nativeProviderName = "cpa_agent_provider_native";
    private static String wmiProviderName = "cpa_agent_provider_wmi";
    private static String functionKey = "function";
    private static String argsKey = "args";

    private String[] argTypes = null;
    private boolean operationStatus = false;
    private String eventId = null;
    private HashMap eventParams = null;
    private EventFormatter provider = null;
    
    /**
     * These static tables are filled once when the class loads and are only read after that.
     */
    private static final HashMap methodNames = new HashMap();
    private static final HashMap providerClasses = new HashMap();
    
    static
    {
    	// The keys are the values accepted under providerKey; createProvider looks names up only
    	// here.
    	providerClasses.put(nativeProviderName, CSPMAgentService.class);
    	providerClasses.put(wmiProviderName, NoOpEventFormatter.class);

        // provider method names by event type
        methodNames.put("updateCredentials", "updateWindowsAccountPasswordWithServices");
        // The keys are event types and the values are provider method names for dispatchMapped;
        // this lookup is case-sensitive, unlike the checks in dispatch.
        methodNames.put("verifyCredentials", "verifyWindowsAccountPassword");
        methodNames.put("updateRequestServerKey", "updateKey");
        methodNames.put("notifyCheckVersionEvent", "upgradePatch");
        methodNames.put("updateServiceCredentials", "updateServiceAccounts");
        methodNames.put("restartService", "startServices");
        methodNames.put("getServiceStatus", "getRemoteServiceStatus");
        methodNames.put("listService", "listService");
        methodNames.put("notifyGetFingerprintEvent", "deliverFingerPrints");
        methodNames.put("updateTaskCredentials", "updateScheduledTasks");
        methodNames.put("listScheduledTask", "listScheduledTasks");
    }

    
    /**
     * Constructor
     *
     * @param params Collection of event params, includes the eventId key/value pair
     * @exception IllegalAccessException
     * @exception InstantiationException  Failed to instantiate provider instance.
     */
    public EventDispatcher(HashMap params) throws IllegalAccessException, InstantiationException
    {
        // The map is kept by reference, so later changes to it are seen by this dispatcher.
        eventParams = params;
        init();
    }

    /**
     * Initializes the local variable
     *
     * @exception IllegalAccessException
     * @exception InstantiationException  Failed to instantiate provider instance.
     */
    private void init() throws IllegalAccessException, InstantiationException
    {
        // The eventId is null when the map has no "eventId" entry.
        setEventId((String) eventParams.get("eventId"));
        provider = createProvider();

        // construct reflection
        argTypes = new String[3];
        // The order must match args in dispatchMapped and the provider method's parameters;
        // invokeReflective rejects any count other than three.
        argTypes[0] ="java.util.HashMap";
        argTypes[1] ="com.pelrerix.cspm.client.EventInterface";
        argTypes[2] ="java.lang.StringBuilder";
    }

    /**
     * The main dispatching point
     */
    public final void dispatch(StringBuilder xmlResult)
    {
        // eventType must be present; a null value throws at the first comparison.
        String eType = (String) eventParams.get("eventType");

        // Matching ignores case and stops at the first hit; an unknown type is only logged and
        // leaves xmlResult unchanged.
        if (eType.equalsIgnoreCase("updateCredentials"))
        	provider.onUpdateCredentials(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("verifyCredentials"))
        	provider.onVerifyCredentials(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("notifyGetFingerprintEvent"))
        	provider.onNotifyGetFingerprintEvent(this, xmlResult);
        else if (eType.equalsIgnoreCase("updateRequestServerKey"))
        	provider.onUpdateRequestServerKey(this, xmlResult);
        else if (eType.equalsIgnoreCase("notifyCheckVersionEvent"))
        	provider.onNotifyCheckVersionEvent(this);	
        else if (eType.equalsIgnoreCase("updateServiceCredentials"))
        	provider.onUpdateServiceCredentials(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("restartService"))
        	provider.onRestartService(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("getServiceStatus"))
        	provider.onGetServiceStatus(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("listService"))
        	provider.onListService(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("updateTaskCredentials"))
        	provider.onUpdateTaskCredentials(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("listScheduledTask"))
        	provider.onListScheduledTask(eventParams, this, xmlResult);
        else if (eType.equalsIgnoreCase("listAccount"))
        	provider.onListAccount(eventParams, this, xmlResult);
        else
            Logger2.logWarning("CSPMAgentProcess::dispatch", "Event: " + eType + " not supported");
    }

    /**
     * This is used to create and instance of the Event Provider
     *
     * @return EventFormatter
     * @exception IllegalAccessException
     * @exception InstantiationException  Failed to instantiate provider instance.
     */
    private EventFormatter createProvider() throws IllegalAccessException, InstantiationException
    {
        String providerTypeName = (String)eventParams.get(providerKey);
        
        // When no provider is named, the native provider is used.
        if (providerTypeName == null)
        {
            providerTypeName = nativeProviderName;
        }
        // The name must be a key of providerClasses, otherwise provider is null here.
        Class provider = (Class) providerClasses.get(providerTypeName);
        // This needs an accessible no-arg constructor; reflection failures propagate to the
        // caller.
        return (EventFormatter)provider.newInstance();
    }

    /**
     * Use reflection to invoke provider method
     *
     * @param xmlResult The xmlResult String Builder
     * @return boolean Return true if the provider method was invoked
     */
    private boolean dispatchMapped(StringBuilder xmlResult)
    {
        Object[] args = new Object[3];
        args[0] = eventParams;         // HashMap
        args[1] = this;                // EventInterface
        args[2] = xmlResult;           // StringBuilder

        String eType = (String) eventParams.get("eventType");
        // An event type with no entry gives a null name, which makes getMethod throw; the
        // exception is caught and the call returns false.
        String mName = (String) methodNames.get(eType);
        return invokeReflective(provider, mName, argTypes, args);
    }

    /**
     * Use reflection to invoke provider method
     *
     * @param target Dispatch provider
     * @param mName  Name of dispatch method
     * @param argTypes Array of argument type name
     * @param args  Array of arguement
     * @return boolean Return true if method is executed, otherwise, return false
     */
    private static boolean invokeReflective(Object target, String mName, String[] argTypes, Object[] args)
    {
        Class targetClass = null;
        Method meth = null;
        Class[] argv = null;
        int numArgs = 0;

        // Only null or exactly three types are accepted; null means the lookup is for a method
        // with no parameters.
        if (argTypes != null && argTypes.length != 3)
        {
            Logger2.logWarning("CSPMAgentProcess::handleReflction", "Number of argument type mis-match argument value");
            return false;
        }

        try
        {
            // determine if target has the method, no overloading assumed
            targetClass = target.getClass();

            if (argTypes != null)
                argv = new Class[numArgs = argTypes.length];

            for (int u = 0; u < numArgs; u ++)
            {
                argv[u] = Class.forName(argTypes[u]);
            }

            // getMethod finds only public methods whose parameter types match exactly.
            meth = targetClass.getMethod(mName, argv);

            // invoke the method
            meth.invoke(target, args);
        }
        catch(Exception e)
        {
            // Every failure, including an exception thrown by the provider method itself, is
            // logged and reported as false rather than rethrown.
            Logger2.logWarning("CSPMAgentProcess::handleReflction", "Error detected, message: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Return the operation status
     *
     * @return boolean  True if operation is sucessful
     */
    public final boolean getOperationStatus()
    {
        // This is false until setOperationStatus is called.
        return operationStatus;
    }

    /**
     * Return event processing message
     *
     * @return String  Always null
     */
    public final String getEventProcessMessage()
    {
        // not used
        return null;
    }

    /**
     * Return event ID
     *
     * @return String  Event identification
     */
    public final String getEventId()
    {
        return eventId;
    }

    /**
     * Return NeedPost To Server Flag
     *
     * @return boolean  Always false
     */
    public final boolean getNeedPostToServerFlag()
    {
        // not used
        return false;
    }

    /**
     * Set operational status
     *
     * @param status The operation status
     */
    public final void setOperationStatus(boolean status)
    {
        operationStatus = status;
    }

    /**
     * Set the event ID
     *
     * @param eId The event ID
     */
    public final void setEventId(String eId)
    {
        eventId = eId;
    }

    /**
     * Set event processing result message
     *
     * @param procResult The result message generated after process event
     */
    public final void setEventProcessMessage(String procResult)
    {
       // Not used
    }

    /**
     * Set to need to post to server
     * 
     * @param postToServer Whether the event should be posted
     */
    public final void setNeedPostToServer(boolean postToServer)
    {
       // Not used
    }
    
}
