/*
 * STAND-IN FOR THE WINDOWS HOST. This is not the agent's real native layer: it is a plain model
 * of a Windows host kept in a text file, reached through the JNI shim in cpaagentjni.c so that the
 * native methods of CPAAgentJNIModule and NativeServiceManager can run off Windows.
 */
package windowshost;

import com.pelrerix.cspm.client.EventContext;
import com.pelrerix.cspm.client.WindowsAccountDetails;
import com.pelrerix.cspm.client.WindowsScheduledTask;
import com.pelrerix.cspm.client.WindowsService;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A Windows host modelled by a text file, one entry a line ('#' starts a comment):
 * <pre>
 * account|name|password|enabled          enabled is true or false
 * service|name|runAs|status|password     status is SERVICE_RUNNING or SERVICE_STOPPED
 * task|name|runAs|status|password        status is e.g. Ready, Running or Disabled
 * </pre>
 * Fields cannot hold '|'. Run-as accounts are written as on a real host: DOMAIN\\user, .\\user
 * or user. The file is the value of the system property windows.host.file, else
 * $CPA_AGENT_HOME/windows-host.txt; it is read on every call and written back after a change.
 *
 * Every method here has the arguments of the native method of the same name, in the order
 * CSPMAgentService passes them. Statuses are "code-NAME" strings; an array answer holds one
 * detail per service or task first and the status last. Domain and server names are accepted
 * as given: the model is a single host.
 */
public final class WindowsHost {

    static final String SUCCESS = "0-NERR_Success";
    static final String ACCESS_DENIED = "5-ERROR_ACCESS_DENIED";
    static final String INVALID_PASSWORD = "86-ERROR_INVALID_PASSWORD";
    static final String INVALID_PARAMETER = "87-ERROR_INVALID_PARAMETER";
    static final String SERVICE_DOES_NOT_EXIST = "1060-ERROR_SERVICE_DOES_NOT_EXIST";
    static final String SERVICE_ALREADY_RUNNING = "1056-ERROR_SERVICE_ALREADY_RUNNING";
    static final String INVALID_SERVICE_ACCOUNT = "1057-ERROR_INVALID_SERVICE_ACCOUNT";
    static final String LOGON_FAILURE = "1326-ERROR_LOGON_FAILURE";
    static final String ACCOUNT_DISABLED = "1331-ERROR_ACCOUNT_DISABLED";
    static final String USER_NOT_FOUND = "2221-NERR_UserNotFound";
    static final String TASK_NOT_FOUND = "-2147024894-ERROR_FILE_NOT_FOUND";
    /** The host cannot be reached: the model file is missing or unreadable. */
    static final String BAD_NETPATH = "-2147024843-ERROR_BAD_NETPATH";

    /** The agent's own account; it is always let in, whatever password comes with it. */
    static final String AGENT_ACCOUNT = "CSPM_Agent_Account_32";
    static final String NO_DOMAIN = "cspm_dummy_value";
    static final String RUNNING = "SERVICE_RUNNING";

    private static final Object lock = new Object();

    private WindowsHost() {
    }

    // ---------------------------------------------------------------- CPAAgentJNIModule

    public static String verifyLocalWindowsPassword(String domain, String host, String user, String password) {
        return verifyWindowsPassword(domain, host, user, password);
    }

    public static String listServicesByHost(String domain, String server, String admin, String adminPassword,
            ArrayList serviceList) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return BAD_NETPATH;
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (!status.equals(SUCCESS)) {
                return status;
            }
            for (String[] e : h.entries("service")) {
                WindowsService service = new WindowsService();
                service.setServiceName(e[1]);
                service.setServiceAccountName(e[2]);
                service.setServiceStatus(e[3]);
                serviceList.add(service);
            }
            return SUCCESS;
        }
    }

    public static String listScheduledTaskByHost(String domain, String server, String admin, String adminPassword,
            ArrayList taskList) throws ReflectiveOperationException {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return BAD_NETPATH;
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (!status.equals(SUCCESS)) {
                return status;
            }
            // EventContext has no setters for the run-as account and the status
            Field accountField = EventContext.class.getDeclaredField("accountId");
            Field statusField = EventContext.class.getDeclaredField("targetServiceStatus");
            accountField.setAccessible(true);
            statusField.setAccessible(true);
            for (String[] e : h.entries("task")) {
                WindowsScheduledTask task = new WindowsScheduledTask();
                task.setTargetServiceName(e[1]);
                accountField.set(task, e[2]);
                statusField.set(task, e[3]);
                taskList.add(task);
            }
            return SUCCESS;
        }
    }

    public static String[] updateScheduledTask(String domain, String admin, String adminPassword, String user,
            String userPassword, String taskName, boolean isSystemTask) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (status.equals(SUCCESS) && taskName == null) {
                status = INVALID_PARAMETER;
            }
            if (!status.equals(SUCCESS)) {
                return new String[] {detail("task", taskName, status), status};
            }
            String[] task = h.task(taskName);
            if (task == null) {
                status = TASK_NOT_FOUND;
            } else if (isSystemTask) {
                task[2] = "NT AUTHORITY\\SYSTEM";
                task[4] = "";
                h.changed = true;
            } else if (user == null || userPassword == null) {
                status = INVALID_PARAMETER;
            } else {
                // the Task Scheduler logs the account on when the task is registered with a password
                String[] account = h.account(user);
                if (account != null && !account[2].equals(userPassword)) {
                    status = LOGON_FAILURE;
                } else {
                    task[2] = runAsName(domain, user);
                    task[4] = userPassword;
                    h.changed = true;
                }
            }
            h.save();
            return new String[] {detail("task", taskName, status), status};
        }
    }

    public static String listAccountsByHost(String domain, String server, String admin, String adminPassword,
            String searchCriteria, ArrayList accountList) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return BAD_NETPATH;
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (!status.equals(SUCCESS)) {
                return status;
            }
            Pattern filter = wildcardPattern(searchCriteria == null ? "*" : searchCriteria);
            for (String[] e : h.entries("account")) {
                if (filter.matcher(e[1]).matches()) {
                    WindowsAccountDetails account = new WindowsAccountDetails();
                    account.setAccountUserId(e[1]);
                    account.setEnabled(Boolean.parseBoolean(e[3]));
                    accountList.add(account);
                }
            }
            return SUCCESS;
        }
    }

    // ---------------------------------------------------------------- NativeServiceManager

    public static String verifyWindowsPassword(String domain, String server, String user, String password) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return BAD_NETPATH;
            }
            return h.checkPassword(user, password);
        }
    }

    /** Gives the named services that run as the user the new password; the account is untouched. */
    public static String[] updateServices(String domain, String server, String user, String newPassword,
            String oldPassword, String admin, String adminPassword, Object[] services, String forcePasswordChange) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (status.equals(SUCCESS) && (user == null || newPassword == null)) {
                status = INVALID_PARAMETER;
            }
            if (!status.equals(SUCCESS)) {
                return new String[] {status};
            }
            String[] result = h.updateServicePasswords(user, newPassword, services);
            h.save();
            return result;
        }
    }

    /** Sets the user's password as the admin, without the old one, then updates the services. */
    public static String[] updateWindowsPasswordAsAdminWithServices(String domain, String server, String user,
            String newPassword, String admin, String adminPassword, String oldPassword, Object[] services,
            String forcePasswordChange) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (status.equals(SUCCESS) && (user == null || newPassword == null)) {
                status = INVALID_PARAMETER;
            }
            if (!status.equals(SUCCESS)) {
                return new String[] {status};
            }
            String[] account = h.account(user);
            if (account == null) {
                return new String[] {USER_NOT_FOUND};
            }
            account[2] = newPassword;
            h.changed = true;
            String[] result = h.updateServicePasswords(user, newPassword, services);
            h.save();
            return result;
        }
    }

    /** Changes the user's password given the old one, then updates the services. */
    public static String[] updateWindowsPasswordWithServices(String domain, String server, String user,
            String oldPassword, String newPassword, Object[] services, String forcePasswordChange) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            if (newPassword == null) {
                return new String[] {INVALID_PARAMETER};
            }
            String status = h.checkPassword(user, oldPassword);
            if (!status.equals(SUCCESS)) {
                return new String[] {status};
            }
            h.account(user)[2] = newPassword;
            h.changed = true;
            String[] result = h.updateServicePasswords(user, newPassword, services);
            h.save();
            return result;
        }
    }

    public static String[] getRemoteServiceStatus(String domain, String admin, String adminPassword, String service) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            String status = h.checkAdmin(admin, adminPassword);
            String[] entry = status.equals(SUCCESS) ? h.find("service", service) : null;
            if (status.equals(SUCCESS) && entry == null) {
                status = SERVICE_DOES_NOT_EXIST;
            }
            if (entry == null) {
                return new String[] {detail("service", service, status), status};
            }
            return new String[] {"<service><serviceName>" + entry[1] + "</serviceName><serviceStatus>" + entry[3]
                    + "</serviceStatus><status>" + status + "</status></service>", status};
        }
    }

    public static String[] startService(String domain, String admin, String adminPassword, String service) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (status.equals(SUCCESS)) {
                String[] entry = h.find("service", service);
                if (entry == null) {
                    status = SERVICE_DOES_NOT_EXIST;
                } else if (entry[3].equals(RUNNING)) {
                    status = SERVICE_ALREADY_RUNNING;
                } else {
                    entry[3] = RUNNING;
                    h.changed = true;
                }
            }
            h.save();
            return new String[] {detail("service", service, status), status};
        }
    }

    /** Makes the service run as the user, with the given password. */
    public static String[] updateServiceAccountPassword(String domain, String admin, String adminPassword, String user,
            String userPassword, String service) {
        synchronized (lock) {
            Host h = Host.load();
            if (h == null) {
                return new String[] {BAD_NETPATH};
            }
            String status = h.checkAdmin(admin, adminPassword);
            if (status.equals(SUCCESS)) {
                String[] entry = h.find("service", service);
                if (entry == null) {
                    status = SERVICE_DOES_NOT_EXIST;
                } else if (user == null || userPassword == null) {
                    status = INVALID_PARAMETER;
                } else {
                    entry[2] = runAsName(domain, user);
                    entry[4] = userPassword;
                    h.changed = true;
                }
            }
            h.save();
            return new String[] {detail("service", service, status), status};
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String detail(String kind, String name, String status) {
        String tag = kind.equals("task") ? "taskName" : "serviceName";
        return "<" + kind + "><" + tag + ">" + name + "</" + tag + "><status>" + status + "</status></" + kind + ">";
    }

    /** The account name without its "DOMAIN\" prefix or "@domain" suffix. */
    static String shortName(String name) {
        String s = name.substring(name.lastIndexOf('\\') + 1);
        int at = s.indexOf('@');
        return at == -1 ? s : s.substring(0, at);
    }

    /** A run-as name as a real host stores it: "DOMAIN\\user", or ".\\user" for a local account. */
    static String runAsName(String domain, String user) {
        if (user.indexOf('\\') != -1 || user.indexOf('@') != -1) {
            return user;
        }
        if (domain == null || domain.length() == 0 || domain.equalsIgnoreCase(NO_DOMAIN)) {
            return ".\\" + user;
        }
        return domain + "\\" + user;
    }

    /** "*" matches any run of characters; the rest is literal and case-insensitive. */
    static Pattern wildcardPattern(String criteria) {
        StringBuilder regex = new StringBuilder();
        String[] parts = criteria.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            regex.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE);
    }

    /** The model file, read whole; comment lines are kept so that they survive a rewrite. */
    private static final class Host {
        final Path file;
        final List<Object> lines = new ArrayList<>(); // a String for a comment or blank line, else String[]
        boolean changed;

        private Host(Path file) {
            this.file = file;
        }

        static Host load() {
            Path file = modelFile();
            if (file == null) {
                return null;
            }
            Host h = new Host(file);
            try {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    String text = line.trim();
                    if (text.length() == 0 || text.startsWith("#")) {
                        h.lines.add(line);
                        continue;
                    }
                    String[] fields = text.split("\\|", -1);
                    int size = fields[0].equals("account") ? 4 : 5;
                    String[] entry = new String[Math.max(size, fields.length)];
                    for (int i = 0; i < entry.length; i++) {
                        entry[i] = i < fields.length ? fields[i].trim() : "";
                    }
                    h.lines.add(entry);
                }
            } catch (IOException e) {
                return null;
            }
            return h;
        }

        static Path modelFile() {
            String name = System.getProperty("windows.host.file");
            if (name == null || name.length() == 0) {
                String home = System.getenv("CPA_AGENT_HOME");
                if (home == null) {
                    return null;
                }
                return Paths.get(home, "windows-host.txt");
            }
            return Paths.get(name);
        }

        /** Writes the model back when it changed, replacing the file in one step. */
        void save() {
            if (!changed) {
                return;
            }
            List<String> out = new ArrayList<>();
            for (Object line : lines) {
                out.add(line instanceof String ? (String) line : String.join("|", (String[]) line));
            }
            try {
                Path temp = file.resolveSibling(file.getFileName() + ".tmp");
                Files.write(temp, out, StandardCharsets.UTF_8);
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                throw new IllegalStateException("cannot write " + file, e);
            }
            changed = false;
        }

        List<String[]> entries(String kind) {
            List<String[]> found = new ArrayList<>();
            for (Object line : lines) {
                if (line instanceof String[] && ((String[]) line)[0].equals(kind)) {
                    found.add((String[]) line);
                }
            }
            return found;
        }

        String[] find(String kind, String name) {
            if (name == null) {
                return null;
            }
            for (String[] e : entries(kind)) {
                if (e[1].equalsIgnoreCase(name)) {
                    return e;
                }
            }
            return null;
        }

        String[] account(String user) {
            return user == null ? null : find("account", shortName(user));
        }

        /** A task by its full name ("\\Folder\\Name") or by the part after the last backslash. */
        String[] task(String name) {
            String[] e = find("task", name);
            if (e == null) {
                String last = name.substring(name.lastIndexOf('\\') + 1);
                for (String[] t : entries("task")) {
                    if (t[1].substring(t[1].lastIndexOf('\\') + 1).equalsIgnoreCase(last)) {
                        return t;
                    }
                }
            }
            return e;
        }

        String checkPassword(String user, String password) {
            String[] account = account(user);
            if (account == null) {
                return USER_NOT_FOUND;
            }
            if (!Boolean.parseBoolean(account[3])) {
                return ACCOUNT_DISABLED;
            }
            return account[2].equals(password) ? SUCCESS : INVALID_PASSWORD;
        }

        String checkAdmin(String admin, String adminPassword) {
            if (admin != null && shortName(admin).equalsIgnoreCase(AGENT_ACCOUNT)) {
                return SUCCESS;
            }
            return checkPassword(admin, adminPassword).equals(SUCCESS) ? SUCCESS : ACCESS_DENIED;
        }

        /**
         * Gives each named service that runs as the user the new password. Answers one detail a
         * service, then the first failing service's status, or success.
         */
        String[] updateServicePasswords(String user, String newPassword, Object[] services) {
            List<String> result = new ArrayList<>();
            String status = SUCCESS;
            for (int i = 0; services != null && i < services.length; i++) {
                String name = String.valueOf(services[i]);
                String[] entry = find("service", name);
                String serviceStatus = SUCCESS;
                if (entry == null) {
                    serviceStatus = SERVICE_DOES_NOT_EXIST;
                } else if (!shortName(entry[2]).equalsIgnoreCase(shortName(user))) {
                    serviceStatus = INVALID_SERVICE_ACCOUNT;
                } else {
                    entry[4] = newPassword;
                    changed = true;
                }
                if (status.equals(SUCCESS)) {
                    status = serviceStatus;
                }
                result.add(detail("service", name, serviceStatus));
            }
            result.add(status);
            return result.toArray(new String[0]);
        }
    }
}
