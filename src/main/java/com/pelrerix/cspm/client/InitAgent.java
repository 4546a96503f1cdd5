package com.pelrerix.cspm.client;

/**
 * Starts the client daemon services.
 */
public class InitAgent extends Thread
{
  /** The launcher for the components to listen for server request */
  private PatchAgent launcher;

  /** Time in milliseconds (i.e. 1/1000 of a second) to wait before thread
   * checks whether configuration has been received and initialized and checks
   * whether is it time to enable log rotation. */
  private int pollInterval = 5000;

  private static volatile InitAgent instance = null;

  /**
   * Get init agent singleton class.
   * @return the shared instance
   */
  public static InitAgent getInstance()
  {
    // The unsynchronized first check skips the class lock once the instance exists. The second
    // check inside the lock stops two threads that both saw null from each creating an instance.
    if (instance == null)
    {
      synchronized (InitAgent.class)
      {
        if (instance == null)
        {
          instance = new InitAgent();
        }
      }
    }

    return instance;
  }

  /**
   * Start the thread to launch all services.
   */
  @Override
  public void run()
  {
    Logger2.logInfo("InitAgent::run", "Start thread");
    // The event agent starts before the wait loop, so it runs even while the system-ready flag is
    // still false.
    if (Configuration.pollServerForEvents)
    {
      EventAgent eventAgent = EventAgent.getInstance();
      eventAgent.getThread().start();
    }
    /*
     * Repeat until configuration values have been received, then start the services.
     */
    while (true)
    {
      try
      {
        // The sleep comes before the check, so services start at least one poll interval (5000 ms)
        // after run begins.
        Thread.sleep(pollInterval);
        if (Configuration.getSystemReadyInd())
        {
          startServices();
          break;
        }
      }
      catch (Exception e)
      {
        // Any exception, including an interrupt during the sleep, ends the whole process with exit
        // status 3.
        Logger2.logSevere("InitAgent::run", "Problem in launch services. Message: " + e.getMessage() + " .Exit...");
        System.exit(3);
      }
    }

    setupLogAgent();

    Logger2.logInfo("InitAgent::run", "Initialization completed...");
  }

  /****************
   * Starts the cache agent when enabled and launches the patch agent
   */
  private void startServices()
  {
    // Cache agent
    if (Configuration.cacheEnabled)
    {
      CacheAgent cacheAgent = CacheAgent.getInstance();
      cacheAgent.start();
    }
    // The PatchAgent instance is not kept, and the launcher field is not assigned here.
    new PatchAgent();
  }

  /******************
   * Setup log agent services
   *
   */
  public static void setupLogAgent()
  {
    try
    {
      // set log rotation size
      if (Configuration.isLogRotationEnabled)
      {
        LogRotationTask sizeTask = new LogRotationTask(false);
        int checkIntervalSeconds = Configuration.getLogRotationCheckFrequency();
        TaskScheduler sizeTaskScheduler = new TaskScheduler(sizeTask, 0, 0, 0, 60, checkIntervalSeconds);
        sizeTaskScheduler.schedule();

        // set log rotation time
        if (Configuration.hasLogRotationStartTime)
        {
          // This is nested under isLogRotationEnabled (log_rotation_enabled), so timed rotation never
          // runs when log rotation as a whole is disabled.
          LogRotationTask timeTask = new LogRotationTask(true);
          String startTime = Configuration.getLogRotationStartTime();
          int rotationFrequency = Configuration.getLogRotationFrequency();
          TaskScheduler timeTaskScheduler = new TaskScheduler(timeTask, startTime, rotationFrequency);
          timeTaskScheduler.schedule();
        }

        Logger2.logInfo("InitAgent::setupLogAgent", "Log rotation enabled");
      }
    }
    catch (Exception e)
    {
      // Failures go to standard error and to Logger2, and run still logs completion afterwards.
      e.printStackTrace();
      Logger2.logSevere("InitAgent::setupLogAgent", "Log rotation not started. Message: " + e.getMessage());
    }
  }
}
