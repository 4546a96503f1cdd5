package standin;

import com.pelrerix.cspm.errors.StringCipher;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the credential server, which is another product and not available here. It serves
 * the commands the client sends over HTTPS (a self-signed localhost certificate that it makes with
 * keytool on first start), checks each DIGEST with the client's own cipher, keeps the content key,
 * serves accounts from accounts.txt, queued events from events.txt and a patch from patch/, and
 * logs every request and what the client posts back. Small commands push an event to a client or
 * an agent, or queue one for polling.
 *
 * <pre>
 * serve      &lt;dataDir&gt; &lt;port&gt;
 * push       &lt;dataDir&gt; &lt;clientPushUrl&gt; [--fixed] &lt;eventType&gt; &lt;eventId&gt; [name=value ...]
 * push-agent &lt;dataDir&gt; &lt;agentUrl&gt; &lt;eventType&gt; &lt;eventId&gt; [name=value ...]
 * queue      &lt;dataDir&gt; &lt;eventType&gt; &lt;eventId&gt; [name=value ...]
 * </pre>
 *
 * Every request and every posted body is logged to standard output and to server.log.
 * accounts.txt holds one account a line: alias|accountId|password|cacheAllow|expiryMinutes|
 * scriptAuthorizationID|accountNumericalID. patch/version holds the offered version and
 * patch/files/ the files the patch puts into the client home.
 */
public final class CredentialServer {

    private static final String STORE_PASSWORD = "changeit";
    private final File dataDir;

    private CredentialServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public static void main(String[] args) throws Exception {
        File dataDir = new File(args[1]);
        List<String> rest = new ArrayList<String>(List.of(args).subList(2, args.length));
        switch (args[0]) {
        case "serve":
            start(dataDir, Integer.parseInt(rest.get(0)));
            break;
        case "push":
            System.out.println(push(dataDir, rest.remove(0), rest));
            break;
        case "push-agent":
            System.out.println(pushAgent(dataDir, rest.remove(0), rest));
            break;
        case "queue":
            Files.writeString(new File(dataDir, "events.txt").toPath(), eventXml(rest, false) + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            break;
        default:
            System.err.println("unknown command " + args[0]);
            System.exit(2);
        }
    }

    /**
     * Starts the server on the port; the data directory gets its keystore and truststore.p12 (for
     * the client's javax.net.ssl.trustStore, password changeit) on first start.
     */
    public static HttpsServer start(File dataDir, int port) throws Exception {
        CredentialServer server = new CredentialServer(dataDir);
        File keyStoreFile = server.makeCertificate();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, STORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, STORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/cspm/servlet/", server::handle);
        https.start();
        server.log("listening on https://localhost:" + port + ", data " + dataDir);
        return https;
    }

    private File makeCertificate() throws Exception {
        File keyStoreFile = new File(dataDir, "server.p12");
        if (!keyStoreFile.exists()) {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            File cert = new File(dataDir, "server.crt");
            run(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", keyStoreFile.getPath(),
                    "-storetype", "PKCS12", "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD);
            run(keytool, "-exportcert", "-alias", "standin", "-keystore", keyStoreFile.getPath(), "-storepass", STORE_PASSWORD,
                    "-file", cert.getPath());
            new File(dataDir, "truststore.p12").delete();
            run(keytool, "-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore",
                    new File(dataDir, "truststore.p12").getPath(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD);
        }
        return keyStoreFile;
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }

    // ---------------------------------------------------------------- requests

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String command = query.get("commandName");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Properties state = loadState();
        byte[] reply;
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                boolean ok = checkPostDigest(command, exchange, state);
                log("POST " + command + " digest " + (ok ? "ok" : "REFUSED") + ", body: " + body);
                exchange.sendResponseHeaders(ok ? 200 : 401, -1);
                exchange.close();
                return;
            }
            reply = answer(command, query, exchange, state);
        } catch (Exception e) {
            log("GET " + command + " failed: " + e);
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private byte[] answer(String command, Map<String, String> query, HttpExchange exchange, Properties state) throws Exception {
        String ip = header(exchange, "ipaddress");
        String date = header(exchange, "create_date");
        String digest = header(exchange, "DIGEST");
        String key = state.getProperty("key");
        String previousKey = state.getProperty("previousKey", "");

        switch (command) {
        case "clientLogin": {
            if (!mac(ip + date).equals(digest)) {
                return refuse(command);
            }
            String token = Long.toHexString(new SecureRandom().nextLong());
            state.setProperty("token", token);
            saveState(state);
            log("GET clientLogin from " + ip + " port " + query.get("port") + ": key issued, token " + token);
            return xml("errorCode", "400", "contentKey", StringCipher.encryptFixed(key), "clientToken", token);
        }
        case "dynamicKeyClientLogin":
            if (!mac(ip + date + key).equals(digest)) {
                log("GET dynamicKeyClientLogin from " + ip + ": the client's key is not current, 401");
                return xml("errorCode", "401", "errorMessage", "key out of date");
            }
            log("GET dynamicKeyClientLogin from " + ip + ": key current");
            return xml("errorCode", "400", "clientToken", state.getProperty("token", ""));
        case "getRequestServerKey":
            if (!mac(ip + date + key).equals(digest) && !mac(ip + date + previousKey).equals(digest) && !mac(ip + date).equals(digest)) {
                return refuse(command);
            }
            log("GET getRequestServerKey from " + ip + ": current key sent");
            return xml("errorCode", "400", "contentKey", StringCipher.encryptFixed(key), "clientToken", state.getProperty("token", ""));
        case "getAccount":
            return account(query, ip, date, digest, key, previousKey);
        case "getEventList": {
            if (!mac(ip + date + key).equals(digest) && !mac(ip + date).equals(digest)) {
                return refuse(command);
            }
            File queue = new File(dataDir, "events.txt");
            String events = queue.exists() ? Files.readString(queue.toPath()).trim() : "";
            queue.delete();
            log("GET getEventList from " + ip + ": " + (events.isEmpty() ? "no events" : events));
            return xml("statusCode", "400", "content", events);
        }
        default:
            return patch(command, query, exchange);
        }
    }

    private byte[] account(Map<String, String> query, String ip, String date, String digest, String key, String previousKey)
            throws Exception {
        boolean current = mac(ip + date + key).equals(digest);
        if (!current && !(previousKey.length() > 0 && mac(ip + date + previousKey).equals(digest))) {
            return refuse("getAccount");
        }
        String alias = query.get("targetServerAlias");
        String[] record = findAccount(alias);
        if (record == null) {
            log("GET getAccount " + alias + " from " + ip + ": unknown alias, 410");
            return xml("errorCode", "410", "errorMessage", "unknown target alias " + alias);
        }
        String scriptName = query.getOrDefault("scriptName", "");
        int slash = Math.max(scriptName.lastIndexOf('/'), scriptName.lastIndexOf('\\'));
        String expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() + Long.parseLong(record[4]) * 60000L));
        List<String> fields = new ArrayList<String>(List.of("errorCode", "400", "accountid", record[1],
                "password", StringCipher.encryptDynamic(record[2], key), "cacheAllow", record[3], "cacheExpiry", expiry,
                "executionUID", query.getOrDefault("executionUID", ""), "scriptPath", slash > 0 ? scriptName.substring(0, slash) : "",
                "scriptHash", query.getOrDefault("scriptHash", ""), "checkExecutionID", "true", "checkPath", "true",
                "checkHash", "true", "checkFilePath", "true", "scriptAuthorizationID", record[5], "accountNumericalID", record[6]));
        if (!current) {
            fields.addAll(List.of("contentKey", StringCipher.encryptFixed(key)));
        }
        log("GET getAccount " + alias + " from " + ip + ": account " + record[1] + (current ? "" : ", key rolled over"));
        return xml(fields.toArray(new String[0]));
    }

    private String[] findAccount(String alias) throws IOException {
        try (Stream<String> lines = Files.lines(new File(dataDir, "accounts.txt").toPath())) {
            return lines.filter(l -> !l.startsWith("#") && l.contains("|")).map(l -> l.split("\\|"))
                    .filter(r -> r[0].equals(alias)).findFirst().orElse(null);
        }
    }

    private byte[] patch(String command, Map<String, String> query, HttpExchange exchange) throws Exception {
        String digest = header(exchange, "DIGEST");
        String expected = mac(header(exchange, "commandName") + header(exchange, "version") + header(exchange, "osname")
                + header(exchange, "osversion") + header(exchange, "osarch") + header(exchange, "create_date"));
        if (!expected.equals(digest)) {
            return refuse(command);
        }
        File versionFile = new File(dataDir, "patch/version");
        String version = versionFile.exists() ? Files.readString(versionFile.toPath()).trim() : null;
        if (command.equals("checkVersion")) {
            log("GET checkVersion from client " + header(exchange, "version") + ": offering " + version);
            if (version == null) {
                return xml("statusCode", "404");
            }
            return xml("statusCode", "400", "version", version, "fileURL", "patch-" + version + ".zip", "useSchedule", "false");
        }
        if (command.equals("getPatchFile") && version != null) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            Path files = new File(dataDir, "patch/files").toPath();
            try (ZipOutputStream out = new ZipOutputStream(zip); Stream<Path> walk = Files.walk(files)) {
                for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    out.putNextEntry(new ZipEntry(files.relativize(file).toString().replace(File.separatorChar, '/')));
                    out.write(Files.readAllBytes(file));
                    out.closeEntry();
                }
            }
            log("GET getPatchFile " + query.get("fileURL") + ": " + zip.size() + " bytes");
            return zip.toByteArray();
        }
        log("GET " + command + ": not served");
        return xml("statusCode", "404");
    }

    private boolean checkPostDigest(String command, HttpExchange exchange, Properties state) throws Exception {
        String ip = header(exchange, "ipaddress");
        String date = header(exchange, "create_date");
        String digest = header(exchange, "DIGEST");
        if (command.equals("acknowledgeKey")) {
            return mac(ip + date).equals(digest);
        }
        if (command.equals("postPatchStatus")) {
            return mac(header(exchange, "commandName") + header(exchange, "version") + header(exchange, "osname")
                    + header(exchange, "osversion") + header(exchange, "osarch") + date).equals(digest);
        }
        return mac(ip + date + state.getProperty("key")).equals(digest)
                || mac(ip + date + state.getProperty("previousKey", "")).equals(digest);
    }

    private byte[] refuse(String command) {
        log("GET " + command + ": DIGEST refused");
        return xml("errorCode", "401", "errorMessage", "digest refused");
    }

    // ---------------------------------------------------------------- pushes

    /**
     * Pushes an event to a client's push listener; answers the HTTP status and the reply.
     */
    public static String push(File dataDir, String url, List<String> args) throws Exception {
        return new CredentialServer(dataDir).push(url, new ArrayList<String>(args));
    }

    /**
     * Pushes an event to an agent; answers the HTTP status and the decrypted reply.
     */
    public static String pushAgent(File dataDir, String url, List<String> args) throws Exception {
        return new CredentialServer(dataDir).pushAgent(url, new ArrayList<String>(args));
    }

    private String push(String url, List<String> args) throws Exception {
        boolean fixed = args.remove("--fixed");
        String key = currentKeyRotating(args.get(0));
        String xml = eventXml(args, false);
        String body = fixed ? StringCipher.encryptFixed(xml) : StringCipher.encryptDynamic(xml, key);
        return reply(post(url, body, fixed ? "" : key), args.get(0), null);
    }

    private String pushAgent(String url, List<String> args) throws Exception {
        String key = currentKeyRotating(args.get(0));
        String body = URLEncoder.encode(StringCipher.encryptDynamic(eventXml(args, true), key), "UTF-8");
        HttpURLConnection conn = post(url, body, key);
        // the agent encrypts its answer, a key update under the new key
        return reply(conn, args.get(0), args.get(0).equals("updateRequestServerKey") ? loadState().getProperty("key") : key);
    }

    /**
     * The status and the answer (decrypted with the key when one is given); a client log zip is
     * saved as clientlog.zip in the data directory.
     */
    private String reply(HttpURLConnection conn, String eventType, String key) throws Exception {
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        byte[] reply = in == null ? new byte[0] : in.readAllBytes();
        if (eventType.equals("notifyGetClientLog") && status == 200) {
            File zip = new File(dataDir, "clientlog.zip");
            Files.write(zip.toPath(), reply);
            return status + " " + zip + " (" + reply.length + " bytes)";
        }
        String text = new String(reply, StandardCharsets.UTF_8);
        return status + " " + (key != null && status == 200 ? StringCipher.decryptDynamic(text, key) : text);
    }

    /**
     * The key the client holds now; a key update event first gives the server a new key, which
     * the client then fetches with getRequestServerKey.
     */
    private String currentKeyRotating(String eventType) throws IOException {
        Properties state = loadState();
        String key = state.getProperty("key");
        if (eventType.equals("updateRequestServerKey")) {
            rotateKey(state);
        }
        return key;
    }

    private static HttpURLConnection post(String url, String body, String key) throws Exception {
        String ip = "127.0.0.1";
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("ipaddress", ip);
        conn.setRequestProperty("create_date", date);
        conn.setRequestProperty("DIGEST", mac(ip + date + key));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return conn;
    }

    /**
     * An event: eventType, eventId, then each name=value as an element, or for the agent as a
     * command parameter (a name given several times gives several parameters).
     */
    private static String eventXml(List<String> args, boolean agent) {
        StringBuilder xml = new StringBuilder("<event><eventType>" + args.get(0) + "</eventType><eventId>" + args.get(1) + "</eventId>");
        xml.append(agent ? "<commandParameters>" : "");
        for (String pair : args.subList(2, args.size())) {
            String name = pair.substring(0, pair.indexOf('='));
            String value = escape(pair.substring(pair.indexOf('=') + 1));
            xml.append(agent ? "<parameter><name>" + name + "</name><value>" + value + "</value></parameter>"
                    : "<" + name + ">" + value + "</" + name + ">");
        }
        return xml.append(agent ? "</commandParameters>" : "").append("</event>").toString();
    }

    // ---------------------------------------------------------------- state and helpers

    private Properties loadState() throws IOException {
        Properties state = new Properties();
        File file = new File(dataDir, "state.properties");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                state.load(in);
            }
        }
        if (state.getProperty("key") == null) {
            state.setProperty("key", newKey());
            saveState(state);
        }
        return state;
    }

    private void saveState(Properties state) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dataDir, "state.properties"))) {
            state.store(out, "stand-in credential server state");
        }
    }

    private void rotateKey(Properties state) throws IOException {
        state.setProperty("previousKey", state.getProperty("key"));
        state.setProperty("key", newKey());
        saveState(state);
        log("content key rotated");
    }

    private static String newKey() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String mac(String text) throws Exception {
        return StringCipher.cbcMacFixed(text);
    }

    private static String header(HttpExchange exchange, String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] xml(String... namesAndValues) {
        StringBuilder xml = new StringBuilder("<response>");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            xml.append('<').append(namesAndValues[i]).append('>').append(escape(namesAndValues[i + 1]))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        return xml.append("</response>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * To standard output and to server.log in the data directory.
     */
    private synchronized void log(String line) {
        String entry = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [stand-in server] " + line;
        System.out.println(entry);
        try {
            Files.writeString(new File(dataDir, "server.log").toPath(), entry + System.lineSeparator(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("cannot write server.log: " + e);
        }
    }
}
