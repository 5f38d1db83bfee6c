/*
 * Stand-in of the client's native library "sparktime", built for this machine only.
 * On a device the library installs the client's hooks into the game's engine, which can't be had
 * here. This stand-in keeps the address that setServer gives it; an install attempt succeeds once an
 * address has been set, since the hooks need a target. It prints what it was given to stderr.
 */
#include <jni.h>
#include <stdio.h>

static char server_host[256];
static int server_port;

JNIEXPORT void JNICALL
Java_mc_sparktime_client_SparkNative_nativeSetServer(JNIEnv *env, jclass cls, jstring host, jint port)
{
    const char *chars = (*env)->GetStringUTFChars(env, host, NULL);
    if (chars == NULL)
        return;
    snprintf(server_host, sizeof server_host, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, host, chars);
    server_port = port;
    fprintf(stderr, "sparktime: server %s:%d\n", server_host, server_port);
}

JNIEXPORT jboolean JNICALL
Java_mc_sparktime_client_SparkNative_nativeInstall(JNIEnv *env, jclass cls, jint attempt)
{
    int installed = server_host[0] != '\0';
    if (installed)
        fprintf(stderr, "sparktime: install attempt %d, hooks set for %s:%d\n", attempt, server_host, server_port);
    else
        fprintf(stderr, "sparktime: install attempt %d, no server address yet\n", attempt);
    return installed ? JNI_TRUE : JNI_FALSE;
}
