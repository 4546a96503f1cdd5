/*
 * Command-line entry point for the client daemon. With the argument authenticate, authagent,
 * encrypt or decrypt it runs that one task and returns. Otherwise, when running as an agent or
 * when cache persistence is off, it deletes any persisted cache file and installs a fresh random
 * shared key, and then it builds and starts the application. An agent run is marked by the
 * environment variable CPA_AGENT_HOME being set. init builds a new Configuration and constructs
 * the client service and patch agent objects.
 */
package com.pelrerix.cspm.client;

import com.pelrerix.cspm.common.security.BaseSecurityProvider;
import com.pelrerix.cspm.common.support.ClientAuthenticator;
import com.pelrerix.cspm.errors.StringCipher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;

public class ClientDaemonManager
{
    private static Configuration configuration = null;
    private static ClientService clientService = null;
    private static PatchAgent patchAgent = null;
    public static Application application = null;
    private static ApplicationLoader applicationLoader = null;
    
    public static void main(String[] args)
    {
        
        String agentHome = System.getenv("CPA_AGENT_HOME");
        boolean isAgent = false;
        // Created first, before any Configuration getter below is called.
        configuration = new Configuration(false);
        
        if (agentHome != null)
        {
            isAgent = true;
        }

        boolean isAutoStart = false;
        // A second argument of "automation", in any case, marks an automatic start; it is passed
        // only to the authenticator.
        if (args.length == 2)
        {
            if (args[1].equalsIgnoreCase("automation"))
            {
                isAutoStart = true;
            }
        }

        // Invoke the authenticator and then exit
        if ((args.length == 1 || args.length == 2) && args[0].compareTo("authenticate") == 0)
        {
            if (Configuration.getPreserveCacheBetweenRestarts() == false)
            {
                System.out.println("Cache persistence is turned off. Authentication is not required!");
                return;
            }

            try
            {
                // A thrown exception ends the process with exit code 1; success just returns
                // without starting the daemon.
                ClientAuthenticator.authenticate(isAutoStart);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                System.exit(1);
            }
            return;
        }

        if ((args.length == 1 || args.length == 2) && args[0].compareTo("authagent") == 0)
        {
            Logger2.logWarning("ClientDaemonManager::main", "This is the Windows proxy. Authentication is not required!");
            System.out.println("Success!");
            return;
        }

        // Encrypt and Decrypt TFA credentials
        if ((args.length == 2) && args[0].compareTo("encrypt") == 0)
        {
            try
            {
                // The same argument sets the shared key and is also the text that is encrypted;
                // errors are printed, and the method returns without starting the daemon.
                BaseSecurityProvider.setSharedKey(args[1].getBytes());
                String passwordCiphertext = StringCipher.encrypt(args[1]);
                System.out.println(passwordCiphertext);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }
        
        if ((args.length == 2) && args[0].compareTo("decrypt") == 0)
        {
            try
            {
                // As with encrypt, the argument sets the shared key and is also the input.
                BaseSecurityProvider.setSharedKey(args[1].getBytes());
                String passwordPlainText = StringCipher.decrypt(args[1]);
                System.out.println(passwordPlainText);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }

        // Agents, and daemons without cache persistence, start with an invalidated cache file and a new shared key
        if (isAgent || !Configuration.getPreserveCacheBetweenRestarts())
        {   

            // Invalidate Cache
            String cacheFile = AccountCache.getCacheFilePath();

            Path persistedFile = Paths.get(cacheFile);

            // Only a regular file is deleted; a missing file is just logged, and a failed delete
            // prints its trace while startup continues.
            if(Files.isRegularFile(persistedFile))
            {                
                // Delete the stale cache file
                try
                {
                    Files.delete(new File(cacheFile).toPath());
                    Logger2.logWarning("ClientDaemonManager::main", "Cache file: " + cacheFile + " has been invalidated.");
                } catch (IOException e)
                {            
                    e.printStackTrace();
                }
    
            }
            else
            {
                Logger2.logWarning("ClientDaemonManager::main", "Cache file: " + cacheFile + " does not exist");
            }
            
            // The 20 random bytes become the shared key for this process; this happens only on
            // this path.
            SecureRandom randomNumberGenerator = new SecureRandom();
            byte[] sharedkey = new byte[20];
            randomNumberGenerator.nextBytes(sharedkey);
            BaseSecurityProvider.setSharedKey(sharedkey);
        }

        // The loader instance is kept in a static field, while the application comes from the
        // static createApplication.
        applicationLoader = new ApplicationLoader();
        
        
        try
        {
            // Any failure to create or start the application ends the process with exit code 2.
            application = ApplicationLoader.createApplication();
            application.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.exit(2);
        }
                    
        return;

    }
    
    /**
     * Replaces the static configuration with one built with true and constructs a ClientService
     * and a PatchAgent; it always returns true.
     */
    public static boolean init()
    {    
        configuration = new Configuration(true);

        new ClientService();
        new PatchAgent();
        
        return true;     
    }
}
