/*
 * STAND-IN FOR THE WINDOWS HOST. This is not the agent's real native layer: it is a thin JNI
 * shim that forwards every native method of CPAAgentJNIModule and NativeServiceManager, with the
 * same arguments, to the static method of the same name in windowshost.WindowsHost, which works
 * on a file-backed model of a Windows host.
 *
 * gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libcpaagentjni.so cpaagentjni.c
 */
#include <jni.h>

#define HOST_CLASS "windowshost/WindowsHost"
#define S "Ljava/lang/String;"
#define LIST "Ljava/util/ArrayList;"
#define OBJECTS "[Ljava/lang/Object;"
#define STRINGS "[Ljava/lang/String;"

/*
 * Calls WindowsHost.<name><sig> with the arguments that follow and returns its result. A missing
 * class or method, or an exception thrown by the Java side, is left pending and NULL is returned,
 * so the exception reaches the caller of the native method.
 */
#define FORWARD(name, sig, ...)                                                           \
    jclass hostClass = (*env)->FindClass(env, HOST_CLASS);                                \
    if (hostClass == NULL) return NULL;                                                   \
    jmethodID method = (*env)->GetStaticMethodID(env, hostClass, name, sig);              \
    if (method == NULL) return NULL;                                                      \
    jobject result = (*env)->CallStaticObjectMethod(env, hostClass, method, __VA_ARGS__); \
    if ((*env)->ExceptionCheck(env)) return NULL;                                         \
    return result;

/* ---------------------------------------------------------- com.pelrerix.cspm.client.CPAAgentJNIModule */

JNIEXPORT jstring JNICALL Java_com_pelrerix_cspm_client_CPAAgentJNIModule_listServicesByHost(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring admin, jstring adminPassword,
        jobject serviceList)
{
    FORWARD("listServicesByHost", "(" S S S S LIST ")" S,
            domain, server, admin, adminPassword, serviceList)
}

JNIEXPORT jstring JNICALL Java_com_pelrerix_cspm_client_CPAAgentJNIModule_listScheduledTaskByHost(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring admin, jstring adminPassword,
        jobject taskList)
{
    FORWARD("listScheduledTaskByHost", "(" S S S S LIST ")" S,
            domain, server, admin, adminPassword, taskList)
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_client_CPAAgentJNIModule_updateScheduledTask(
        JNIEnv *env, jobject self, jstring domain, jstring admin, jstring adminPassword, jstring user,
        jstring userPassword, jstring taskName, jboolean isSystemTask)
{
    FORWARD("updateScheduledTask", "(" S S S S S S "Z)" STRINGS,
            domain, admin, adminPassword, user, userPassword, taskName, isSystemTask)
}

JNIEXPORT jstring JNICALL Java_com_pelrerix_cspm_client_CPAAgentJNIModule_verifyLocalWindowsPassword(
        JNIEnv *env, jobject self, jstring domain, jstring host, jstring user, jstring password)
{
    FORWARD("verifyLocalWindowsPassword", "(" S S S S ")" S,
            domain, host, user, password)
}

JNIEXPORT jstring JNICALL Java_com_pelrerix_cspm_client_CPAAgentJNIModule_listAccountsByHost(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring admin, jstring adminPassword,
        jstring searchCriteria, jobject accountList)
{
    FORWARD("listAccountsByHost", "(" S S S S S LIST ")" S,
            domain, server, admin, adminPassword, searchCriteria, accountList)
}

/* ---------------------------------------------------------- com.pelrerix.cspm.common.security.NativeServiceManager */

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_updateServices(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring user, jstring newPassword,
        jstring oldPassword, jstring admin, jstring adminPassword, jobjectArray services, jstring force)
{
    FORWARD("updateServices", "(" S S S S S S S OBJECTS S ")" STRINGS,
            domain, server, user, newPassword, oldPassword, admin, adminPassword, services, force)
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_updateWindowsPasswordAsAdminWithServices(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring user, jstring newPassword,
        jstring admin, jstring adminPassword, jstring oldPassword, jobjectArray services, jstring force)
{
    FORWARD("updateWindowsPasswordAsAdminWithServices", "(" S S S S S S S OBJECTS S ")" STRINGS,
            domain, server, user, newPassword, admin, adminPassword, oldPassword, services, force)
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_updateWindowsPasswordWithServices(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring user, jstring oldPassword,
        jstring newPassword, jobjectArray services, jstring force)
{
    FORWARD("updateWindowsPasswordWithServices", "(" S S S S S OBJECTS S ")" STRINGS,
            domain, server, user, oldPassword, newPassword, services, force)
}

JNIEXPORT jstring JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_verifyWindowsPassword(
        JNIEnv *env, jobject self, jstring domain, jstring server, jstring user, jstring password)
{
    FORWARD("verifyWindowsPassword", "(" S S S S ")" S,
            domain, server, user, password)
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_getRemoteServiceStatus(
        JNIEnv *env, jobject self, jstring domain, jstring admin, jstring adminPassword, jstring service)
{
    FORWARD("getRemoteServiceStatus", "(" S S S S ")" STRINGS,
            domain, admin, adminPassword, service)
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_startService(
        JNIEnv *env, jobject self, jstring domain, jstring admin, jstring adminPassword, jstring service)
{
    FORWARD("startService", "(" S S S S ")" STRINGS,
            domain, admin, adminPassword, service)
}

JNIEXPORT jobjectArray JNICALL Java_com_pelrerix_cspm_common_security_NativeServiceManager_updateServiceAccountPassword(
        JNIEnv *env, jobject self, jstring domain, jstring admin, jstring adminPassword, jstring user,
        jstring userPassword, jstring service)
{
    FORWARD("updateServiceAccountPassword", "(" S S S S S S ")" STRINGS,
            domain, admin, adminPassword, user, userPassword, service)
}
