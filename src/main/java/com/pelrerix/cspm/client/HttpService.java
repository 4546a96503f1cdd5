package com.pelrerix.cspm.client;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpServer;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.ResourceHandler;
import org.mortbay.jetty.servlet.ServletHandler;

import com.pelrerix.cspm.client.crypto.CryptoManager;
import com.pelrerix.cspm.common.support.SslUtil;

public class HttpService 
{
    private HttpServer server, cspmServer, scriptServer;
    
    //operation constants
    private static String postPatchOp = "httpsPostForPatch";
    private static String postKeyUpdateOp = "httpsPostForKeyUpdate";
    private static String postScriptHashOp = "httpsPostForGetScriptHashEvent";
    private static String postFingerprintOp = "httpsPostForGetFingerprint";
    private static String cleanupCacheOp = "httpsPostFroCleanupCache";
    
    //lock guarding connection opening and the server list reordering
    static { SslUtil.initSslContext("TLS");}
    private static Object lock = new Object();
    
    public HttpService()
    {
    }
    
    public HttpService(byte marker)
    {
    }
    
    /**
     * Initialize Jetty HTTP container
     * @return boolean always true; the process exits when the start fails
     */
    private boolean initServers(boolean startServers)
    {
        // When startServers is false, nothing is created or started and true is still returned.
        if (startServers)
        {
            try 
            {
                // Both ports come from Configuration as strings. A non-numeric value throws
                // NumberFormatException inside createServer, and the catch below handles it like a
                // start failure.
                scriptServer = createServer(Configuration.scriptServerPort, "ScriptService", "com.pelrerix.cspm.client.ScriptService");
                cspmServer =  createServer(Configuration.pushbackServerPort, "CSPMService", "com.pelrerix.cspm.client.CSPMService");
                // The script server starts first. If the CSPM server then fails to start, the
                // process exits anyway.
                scriptServer.start();
                cspmServer.start();
            } catch (Exception e) 
            {
                Logger2.logSevere("HttpService::initHttpService", 
                    "Failed to start Http Server " +
                    "message: " + e.getMessage() + ", exiting");
                e.printStackTrace();
                System.exit(0);
            }
            Logger2.logInfo("HttpService::initHttpService", "CSPM Daemon is on line...");
        }
        
        return true;
    }
    
    /**
     *  Build a http server. 
     * @return HttpServer 
     *  created http server with customized port
     */
    private static HttpServer createServer(String port, String contextName, String servletName)
    {
        HttpServer s = new HttpServer();
        SocketListener sl = new SocketListener();
        sl.setPort(Integer.parseInt(port));
        s.addListener(sl);

        HttpContext hc = new HttpContext();
        hc.setContextPath("/RequestServer/*");
        s.addContext(hc);
        hc.addHandler(new ResourceHandler());
        s.addContext(hc);
        ServletHandler sh = new ServletHandler();
        hc.addHandler(sh);
        // A request path such as "/RequestServer/CSPMService/x" is routed to the named servlet
        // class.
        sh.addServlet("requestServer", "/" + contextName + "/*", servletName);
        return s;
    }
    
    /**
     *  Build a default http server. 
     *  @return HttpServer 
     *	created http server with default port
     */
    private HttpServer createDefaultServer()
    {
        server = new HttpServer();
        return server;
    }
    
    /**
     * Open a Http connection at Request Server. Send the meta-data to Request Server
     * The meta-data here is the URL parameter
     * @param host String
     *
     * @param port String
     *
     * @param urlWithoutPara String
     *
     * @param parameter Map
     *
     * @return HttpURLConnection
     */
    private static HttpURLConnection openHttpConnection(String host,
            String port,
            String urlWithoutPara,
            Map parameter) throws IOException
    {
        /*
        * Construct the data
        */
        String para = CspmClientUtil.buildQueryString(parameter);
        
        /*
        * Open connection using default helper
        */
        URL url = new URL("http://" + host + ":" + port + "/" + urlWithoutPara + para);
        return (HttpURLConnection) url.openConnection();
    }
    
    /**
     * Get a Http reader at Request Server. Send the meta-data to Request Server
     * The meta-data here are the URL parameter and request header
     * @param connection HttpURLConnection
     *
     * @return BufferedReader
     */
    private static BufferedReader openResponseReader(HttpURLConnection connection) throws IOException
    {       
        // The same timestamp is sent both encrypted under DIGEST and in the clear under the trust
        // header.
        String currentDate = new Date().toString();
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        // CryptoManager is initialized on every call, before the timestamp is encrypted.
        CryptoManager.getFipsInstance();
        connection.setRequestProperty("DIGEST", CryptoManager.cbcMacFixedKey(currentDate));
        connection.setRequestProperty(Configuration.trustString,currentDate);
        // getInputStream sends this plain HTTP GET. It throws IOException on an error status or
        // connect failure.
        return new BufferedReader(new InputStreamReader(connection.getInputStream()));
    }
    
    /**
     * Get a Https InputStream from CSPMServer. Send the meta-data to CSPM Server
     * @param connection HttpsURLConnection
     *
     * @param metaData Map
     *
     * @return InputStream
     * @exception IOException
     */
    private static InputStream getCommandInputStream(HttpsURLConnection connection, Map metaData ) 
        throws IOException
    {
        Logger2.logFine("HttpService::httpsGetInputStream", "Start");
        
        String currentTime = CspmClientUtil.currentDateTimeString();
        String commandName = (String) metaData.get("commandName");
        String ipAddress;
        String digest;
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        // commandName must be present in metaData. Any command not named in these branches is
        // treated as a patch request and sends the patch headers.
        if (commandName.equals("getAccount") || commandName.equals("dynamicKeyClientLogin"))
        {
            /*
             * To get account, the account hash is used
             */
            digest = CspmClientUtil.genHashForGetAccount(metaData, currentTime);
            ipAddress = (String) metaData.get("ipaddress");
            connection.setRequestProperty("ipaddress", ipAddress);
        }
        else if (commandName.equals("clientLogin"))
        {
            /*
             * To client login, the login hash is used
             */
            digest = CspmClientUtil.genHashForLogin(metaData, currentTime);
            ipAddress = (String) metaData.get("ipaddress");
            connection.setRequestProperty("ipaddress", ipAddress);
        }
        else if (commandName.equals("getTargetAliasList"))
        {
            /*
             * To get key for target alias, the event hash is used
             */
            digest = CspmClientUtil.genHashForEventNotif(metaData, currentTime);
            ipAddress = (String) metaData.get("ipaddress");
            connection.setRequestProperty("ipaddress", ipAddress);
        }
        else if (commandName.equals("getRequestServerKey") || commandName.equals("getEventList"))
        {
            /*
            * Get hashKey for getRequestServerKey/getEventList
            * By default use the event hash
            */
            digest = CspmClientUtil.genHashForEventNotif(metaData, currentTime);

            /*
            * Fall back to the login hash when the event hash is empty
            */
            if(digest == null || digest.length() == 0)
                digest = CspmClientUtil.genHashForLogin(metaData, currentTime);
            
            ipAddress = (String) metaData.get("ipaddress");
            connection.setRequestProperty("ipaddress", ipAddress);
        }
        else
        {
            /*
            * To get patch, the patch hash is used
            */
            digest = CspmClientUtil.genHashForPatch(metaData, currentTime);
            connection.setRequestProperty("commandName", commandName);
            connection.setRequestProperty("version", (String) metaData.get("version"));
            connection.setRequestProperty("osname", (String) metaData.get("osname"));
            connection.setRequestProperty("osversion", (String) metaData.get("osversion"));
            connection.setRequestProperty("osarch", (String) metaData.get("osarch"));
        }
        // Request headers must be set before getInputStream connects. Setting them afterwards
        // throws IllegalStateException.
        connection.setRequestProperty("DIGEST", digest);
        connection.setRequestProperty("create_date", currentTime);
        
        // This call sends the request. It throws IOException on connect failure or an HTTP error
        // status, which moves the caller on to the next server.
        InputStream is = connection.getInputStream();
        Logger2.logInfo("HttpService::httpsGetInputStream", "Complete get input stream from CSPM Server");
        return is;
    }
    
    /**
     * Get a Https InputStream from CSPMServer for Patch. Send the meta-data to CSPM Server
     * @param connection HttpsURLConnection
     *
     * @param metaData Map
     *
     * @param contentLen ArrayList receiving the content length
     * @return InputStream
     * @exception IOException
     */
    private static InputStream getPatchInputStream(HttpsURLConnection connection, Map metaData, ArrayList contentLen) 
        throws IOException
    {
        
        String currentTime = CspmClientUtil.currentDateTimeString();
        String digest = CspmClientUtil.genHashForPatch(metaData, currentTime);
        
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        connection.setRequestProperty("commandName", (String) metaData.get("commandName"));
        connection.setRequestProperty("version", (String) metaData.get("version"));
        connection.setRequestProperty("osname", (String) metaData.get("osname"));
        connection.setRequestProperty("osversion", (String) metaData.get("osversion"));
        connection.setRequestProperty("osarch", (String) metaData.get("osarch"));
        connection.setRequestProperty("create_date", currentTime);
        connection.setRequestProperty("DIGEST", digest);
        
        InputStream is = connection.getInputStream();
        
        /*
         * Keep the http content length for patch download, only once this server has answered
         */
        contentLen.add(new Integer(connection.getContentLength()));
        Logger2.logInfo("HttpService::httpsGetInputStream", "Complete get input stream from CSPM Server for Patch file");
        return is;
    }
    
    /**
     * This is a helper method to support loop through all CSPM servers for load 
     * balancing and fault tolerance. This method is basically a combination of 
     * getCommandInputStream and getPatchInputStream from each of this iteration 
     * node. If the first node fail for some reason, loop through the next CSPM 
     * in the list and then the next ...
     * @param connections ArrayList
     *        connections - ArrayList of HttpsURLConnection
     * @param metaData HashMap
     *        metaData - Map
     * @param contentLen ArrayList
     *        contentLen - content length  
     * @param contentLenError StringBuilder
     * @return InputStream
     * @exception IOException
     */
    public final InputStream getInputStreamFromConnections(ArrayList connections, HashMap metaData, ArrayList contentLen, StringBuilder contentLenError) throws IOException
    {
        // With an empty list the loop never runs and null is returned, with no exception.
        int n = 0;
        InputStream input = null;
        /*
         * Loop all hosts in the connection array. If purpose of this method is 
         * to provide fault tolerance, we exit when there is no more connections 
         * to work from. We stop as soon as the current node succeeded.
         */
        while (n < connections.size())
        {
            try
            {
                // A non-null contentLen selects the patch download path for every server in the
                // list. Null selects the command path.
                if (contentLen != null)
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connections.get(n);
                    input = getPatchInputStream(conn, metaData, contentLen);
                }
                else
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connections.get(n);
                    input = getCommandInputStream(conn, metaData);
                }
                
                /*
                 * Then promote the working connection in the list
                 */
                moveConnectionToFront(n, connections);
            }
            catch (Exception e)
            {
                Logger2.logWarning("HttpService::httpsGetInputStreamFromConnectionArray", 
                    "Https request failed, exception message: " + e.getMessage());
                
                /*
                 * If the last one got an exception, we can no longer fall back.
                 * So throw the exception again. We give up.
                 */
                if (n == connections.size() - 1)
                {
                    // This compiles under the IOException clause because e is never reassigned and
                    // the try block can only throw IOException or unchecked exceptions. Assigning
                    // to e, or calling something in the try that throws a broader checked
                    // exception, breaks this rethrow.
                    throw e;
                }
                
                // The index advances only on failure. Each connection is tried at most once, in
                // list order.
                n++;
                
                /*
                 * Otherwise we consume the exception and try the next connection.
                 */
                continue;
            }
            // Reached only after a successful open, so input is non-null here and no later server
            // is contacted.
            break;
        }
        
        return input;
    }

    /**
     * This method goes through the list of HttpsURLConnection and make a post. 
     * It does not terminate on first exception, but instead loop to the next 
     * item in the list. If the last one failed, throw the received exception.
     * @param connList ArrayList
     * @param metaData Map
     * @param statusFileContents String
     * @param symmetricKey String
     * @param account
     * @param opName
     * @param contentLenError
     */
    public final void postToConnections(ArrayList connList, HashMap metaData, String statusFileContents, String symmetricKey, Account account, String opName, StringBuilder contentLenError)
    {
        // With an empty list nothing is posted and the method returns without an exception.
        int n = 0;
        
        /*
         * Loop all hosts in the connection array. If purpose of this method is 
         * to provide fault tolerance, we exit when there is no more connections 
         * to work from.
         */
        while (n < connList.size())
        {
            try
            {
                /*
                 * Here we match up patch status post and the general event post
                 */
                if (opName.equals(postPatchOp))
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connList.get(n);
                    postPatchStatus(conn, metaData, statusFileContents);
                }
                else if (opName.equals(postKeyUpdateOp))
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connList.get(n);
                    postKeyUpdate(conn, metaData, statusFileContents);
                }
                else if (opName.equals(postScriptHashOp))
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connList.get(n);
                    postScriptHashEvent(conn, metaData, account);
                }
                else if (opName.equals(postFingerprintOp))
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connList.get(n);
                    postFingerprint(conn, metaData, symmetricKey);
                }
                else
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connList.get(n);
                    postGeneralEvent(conn, metaData, statusFileContents, symmetricKey);
                }
                
                /*
                 * Then promote the working connection in the list
                 */
                moveConnectionToFront(n, connList);
                // Returning right after the first success means the same event is never posted to
                // more than one server.
                return;
            }
            catch (Exception e)
            {
                Logger2.logWarning("HttpService::httpsPostFromConnectionArray", 
                    "Https request failed, exception message: " + e.getMessage());
                
                /*
                 * If the last one got an exception, we can no longer fall back.
                 * So throw the exception again. We give up.
                 */
                if (n == connList.size() - 1)
                {
                    // postToConnections declares no checked exceptions, yet the last server's
                    // IOException, or the plain Exception from the post helpers, still reaches the
                    // caller as the same object.
                    throw sneakyThrow(e);
                }
                
                n++;
                
                /*
                 * Otherwise we consume the exception and try the next connection.
                 */
            }
        }
    }
    
    /**
     * This method is a helper method for postToConnections 
     * @param conn HttpsURLConnection
     *
     * @param metaData Map
     *
     * @param statusFileContents String
     *
     * @exception IOException
     */
    private static void postGeneralEvent(HttpsURLConnection conn, HashMap metaData, 
        String statusFileContents, String symmetricKey) throws IOException
    {
        String currentTime = CspmClientUtil.currentDateTimeString();
        String digest = CspmClientUtil.genHashForEventNotifWithKey(metaData, currentTime, symmetricKey);
        
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("create_date", currentTime);
        conn.setRequestProperty("DIGEST", digest);
        
        //set ipaddress for http request
        String ipAddress = (String) metaData.get("ipaddress");
        conn.setRequestProperty("ipaddress", ipAddress);
        
        // Write the body and read the response code
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        // println adds a line separator after the body.
        out.println(statusFileContents);
        out.flush();
        // getResponseCode completes the exchange after the body is written. The status value is
        // not inspected, so only an exception makes postToConnections try the next server.
        conn.getResponseCode();
        out.close();
        Logger2.logInfo("HttpService::httpsPostForGeneralEvent",
            "Post status to CSPMServer. The status: " + statusFileContents);
    }
    
    /**
     * This method is a helper method for postToConnections 
     * @param conn HttpsURLConnection
     *
     * @param metaData Map
     *
     * @param statusFileContents String
     *
     * @exception IOException
     */
    private static void postPatchStatus(HttpsURLConnection conn, Map metaData, 
        String statusFileContents) throws IOException
    {
        
        String currentTime = CspmClientUtil.currentDateTimeString();
        String digest = CspmClientUtil.genHashForPatch(metaData, currentTime);
        
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        
        conn.setRequestProperty("commandName", (String) metaData.get("commandName"));
        conn.setRequestProperty("version", (String) metaData.get("version"));
        conn.setRequestProperty("osname", (String) metaData.get("osname"));
        conn.setRequestProperty("osversion", (String) metaData.get("osversion"));
        conn.setRequestProperty("osarch", (String) metaData.get("osarch"));
        conn.setRequestProperty("create_date", currentTime);
        conn.setRequestProperty("DIGEST", digest);
        
        conn.setRequestProperty("Content-Length",Integer.toString(statusFileContents.length()));
        
        // Write the body and read the response code
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        out.println(statusFileContents);
        out.flush();
        conn.getResponseCode();
        out.close();
        Logger2.logInfo("HttpService::httpsPostForPatch",
            "Post patch status to CSPMServer. The status: " + statusFileContents);
    }
    
    /**
     * This method is a helper method for postToConnections 
     * @param conn HttpsURLConnection
     *
     * @param metaData Map
     *
     * @param statusFileContents String
     *
     * @exception IOException
     */
    private static void postKeyUpdate(HttpsURLConnection conn, Map metaData, 
        String statusFileContents) throws IOException
    {
        
        String currentTime = CspmClientUtil.currentDateTimeString();
        String digest = CspmClientUtil.genHashForKeyUpdate(metaData, currentTime);
        
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("create_date", currentTime);
        conn.setRequestProperty("DIGEST", digest);
        
        //set ipaddress for http request
        String ipAddress = (String) metaData.get("ipaddress");
        conn.setRequestProperty("ipaddress", ipAddress);
        
        // Write the body and read the response code
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        out.println(statusFileContents);
        out.flush();
        conn.getResponseCode();
        out.close();
        Logger2.logInfo("HttpService::httpsPostForKeyUpdate",
            "Post patch status to CSPMServer. The status: " + statusFileContents);
    }
    
    /**
     * This method is a helper method for postToConnections 
     * @param conn HttpsURLConnection
     *
     * @param metaData Map
     *     
     * @param account
     *
     */
    private static void postScriptHashEvent(HttpsURLConnection conn, Map metaData, Account account) throws Exception
    {
        StringBuilder statusFileContents = new StringBuilder(1024);
        String currentTime = CspmClientUtil.currentDateTimeString();
        String digest;
        // Without a content key no digest can be built. The plain Exception makes the caller try
        // the next server, and with the same account every server fails the same way until the
        // last one rethrows.
        if (account.getContentKey() != null)
            digest = CspmClientUtil.genHashForEventNotifWithKey(metaData, currentTime, account.getContentKey());
        else 
            throw new Exception();
        
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("create_date", currentTime);
        conn.setRequestProperty("DIGEST", digest);
        
        //set ipaddress for http request
        String ipAddress = (String) metaData.get("ipaddress");
        conn.setRequestProperty("ipaddress", ipAddress);
        
        // Write the body and read the response code
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        // The body is one line of space-separated fields: cmd=..., scriptID=..., scriptHash=...
        statusFileContents.append("cmd=" + (String) metaData.get("commandName") + " ");
        statusFileContents.append("scriptID=" + account.getScriptId() + " ");
        statusFileContents.append("scriptHash=" + account.getScriptHash());
        out.println(statusFileContents.toString());
        out.flush();
        conn.getResponseCode();
        out.close();
        Logger2.logInfo("HttpService::httpsPostForGetScriptHashEvent",
            "Post script hash to CSPMServer. Post contents: " + statusFileContents.toString());
    }
    
    /**
     * This method is a helper method for postToConnections 
     * @param conn HttpsURLConnection
     *
     * @param metaData Map
     *     
     * @param symmetricKey
     *
     */
    private static void postFingerprint(HttpsURLConnection conn, Map metaData, String symmetricKey) throws Exception
    {
        StringBuilder statusFileContents = new StringBuilder(1024);
        String currentTime = CspmClientUtil.currentDateTimeString();
        String digest;
        // Without a symmetric key every server fails the same way, so the caller ends by
        // rethrowing this Exception.
        if (symmetricKey != null)
            digest = CspmClientUtil.genHashForEventNotifWithKey(metaData, currentTime, symmetricKey);
        else 
            throw new Exception();
        
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("create_date", currentTime);
        conn.setRequestProperty("DIGEST", digest);
        
        //set ipaddress for http request
        String ipAddress = (String) metaData.get("ipaddress");
        conn.setRequestProperty("ipaddress", ipAddress);
        
        // Write the body and read the response code
        PrintWriter out = new PrintWriter(conn.getOutputStream());
        // The body is one line: cmd=... followed by fingerprint=...
        statusFileContents.append("cmd=" + (String) metaData.get("commandName") + " ");
        statusFileContents.append("fingerprint=" + (String) metaData.get("fingerprint"));
        out.println(statusFileContents.toString());
        out.flush();
        conn.getResponseCode();
        out.close();
        Logger2.logInfo("HttpService::httpsPostForGetFingerprint",
            "Post fingerprint to CSPMServer done");
    }
    
    /**
     * This method will promote a working connection to the front of connection 
     * list. This method will also promote the corresponding server info in the 
     * available server list.
     * @param index int
     * @param connArray ArrayList
     */
    private static void moveConnectionToFront(int index, ArrayList connArray)
    {
        // Nothing is reordered when sequence control is off, when there is only one connection, or
        // when the working connection is already first.
        if (!Configuration.getHostSequenceControl() || connArray.size() < 2 || index == 0)
            return;
        
        HttpsURLConnection conn = (HttpsURLConnection) connArray.get(index);
        URL url = conn.getURL();
        String connectionHost = url.getHost();
        int connectionPort = url.getPort();
        
        //sync on lock
        synchronized(lock){
        
            // The server entry at the same index is moved only if its host and port match the
            // connection's URL. The entry must hold a non-null "cspmserver", and its port must be
            // empty or numeric.
            HashMap map = (HashMap) Configuration.serverList.get(index);
            String host = (String) map.get("cspmserver");
            String portStr = (String) map.get("cspmserver_port");
            int port = -1;
            if (portStr != null && portStr.length() > 0)
                port = Integer.parseInt(portStr);
            
            // remove followed by add(0) shifts the earlier entries down by one. For example,
            // promoting index 2 turns [A, B, C] into [C, A, B].
            if (host.equals(connectionHost) && port == connectionPort)
            {
                Configuration.serverList.remove(index);
                Configuration.serverList.add(0, map);
            }
            //release the lock
        }  
    }
    
    /**
     * This method closes the input stream and all HttpsURLConnections in the
     * array and then clear the array.
     * @param input InputStream
     * @param connections ArrayList
     */
    protected static void closeConnections(InputStream input, ArrayList connections)
    {
        // Close errors are ignored so that every connection still gets disconnected and the list
        // cleared.
        if (input != null)
        {
            try
            {
                input.close();
            }
            catch (Exception e) {}
        }
        if (connections != null)
        {
            try
            {
                for (int n = 0; n < connections.size(); n++)
                {
                    HttpsURLConnection conn = (HttpsURLConnection) connections.get(n);
                    conn.disconnect();
                }
            }
            catch (Exception e) {}
            // The list is cleared even when a disconnect throws part-way through the loop.
            connections.clear();
        }
    }

    /**
     * Open https connections.  The URL is put together with
     * cspmserver and cspmserver_port from Call Forwarding, 
     * data from query string combined with urlWithoutPara.
     * @param callForwardingResult  ArrayList
     * @param urlWithoutPara        String
     * @param parameter             HashMap
     * @return                      ArrayList
     * @throws IOException
     */
    public final ArrayList openHttpsConnections(ArrayList callForwardingResult, String urlWithoutPara, HashMap parameter)
        throws IOException
    {
        // Connections are added in the same order as callForwardingResult, so connection n
        // corresponds to server entry n.
        ArrayList connArray = new ArrayList(callForwardingResult.size());
        String host;
        String port;
        
        //sync on lock
        synchronized(lock)
        {
            for (int i = 0; i < callForwardingResult.size(); i++)
            {
                host = (String) ((HashMap)(callForwardingResult.get(i))).get("cspmserver");
                port = (String) ((HashMap)(callForwardingResult.get(i))).get("cspmserver_port");
                
                Logger2.logFine("HttpService::getHttpsConnections", "CSPM Server name: " + host +
                    " CSPM Server port: " + port);
                /*
                * Construct the data
                */
                String data = CspmClientUtil.buildQueryString(parameter);
                String urlString;
                
                // An empty port leaves the ":" out, and the default HTTPS port is used. The port
                // must not be null.
                if (port.equals(""))
                {
                    urlString = "https://" + host + "/" + urlWithoutPara + data;
                }
                else
                {
                    urlString = "https://" + host + ":" + port + "/" + urlWithoutPara + data;
                }
                Logger2.logFine("HttpService::getHttpsConnection", urlString);
                /*
                * Open connection using default helper
                */
                URL url = new URL(urlString);
                // openConnection does not contact the server. The request goes out on
                // getInputStream, getOutputStream or getResponseCode, so connect failures show up
                // in the fallback loops rather than here.
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                
                connArray.add(conn);
            }
        }    
        return connArray;
    }
    
   
    /**
     * Open a Https connection. The url is put together with CSPMserver and
     * cspmserver_port from Call Forwarding and data from queryString combined
     * with urlWithoutPara.
     * @param host String
     *
     * @param port String
     *
     * @param urlWithoutPara String
     *
     * @param queryString Map
     *
     * @return HttpsURLConnection
     * @exception IOException
     */
    private static HttpsURLConnection openHttpsConnection(String host,
            String port, String urlWithoutPara, Map queryString) throws IOException
    {
        /*
        * Construct the data
        */
        String data = CspmClientUtil.buildQueryString(queryString);
        String urlString;
        
        // An empty port leaves the ":" out, and the default HTTPS port is used. The port must not
        // be null.
        if (port.equals(""))
        {
            urlString = "https://" + host + "/" + urlWithoutPara + data;
        }
        else
        {
            urlString = "https://" + host + ":" + port + "/" + urlWithoutPara + data;
        }
        Logger2.logFine("HttpService::getHttpsConnection", urlString);
        /*
        * Open connection using default helper
        */
        URL url = new URL(urlString);
        return (HttpsURLConnection) url.openConnection();
    }
    
    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // Casting to T is unchecked and erased at run time, so a checked exception passes through
        // unchanged and is not wrapped. The RuntimeException return type only lets callers write
        // "throw sneakyThrow(e)" so the compiler sees that branch end. This method never returns
        // normally.
        throw (T) thrown;
    }
}
