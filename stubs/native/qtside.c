/*
 * Stand-in for the Qt side's native code: MyReceiver's native methods. Where the Qt UI would show
 * the message, it prints each call and its arguments through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void print(JNIEnv *env, const char *name, int count, jstring *args)
{
    char line[8192];
    int n = snprintf(line, sizeof line, "%s(", name);
    for (int i = 0; i < count; i++) {
        jstring arg = args[i];
        const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
        n += snprintf(line + n, sizeof line - n, "%s%s", i ? ", " : "", text ? text : "null");
        if (text)
            (*env)->ReleaseStringUTFChars(env, arg, text);
        if (n >= (int) sizeof line)
            n = sizeof line - 1;
    }
    snprintf(line + n, sizeof line - n, ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println",
            "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_alvonor_broadreceiver_MyReceiver_jMsgRecCall(JNIEnv *env,
        jclass cls, jstring from, jstring body, jstring nickname, jstring his, jstring usrsex,
        jstring usrage, jstring usrinfo, jstring portraitpath)
{
    jstring args[] = { from, body, nickname, his, usrsex, usrage, usrinfo, portraitpath };
    print(env, "jMsgRecCall", 8, args);
}

JNIEXPORT void JNICALL Java_com_alvonor_broadreceiver_MyReceiver_jImgRecCall(JNIEnv *env,
        jclass cls, jstring from, jstring thumbnailWebLink, jstring imageWebLink, jstring comments,
        jstring nickname, jstring his, jstring usrsex, jstring usrage, jstring usrinfo,
        jstring portraitpath)
{
    jstring args[] = { from, thumbnailWebLink, imageWebLink, comments, nickname, his, usrsex,
            usrage, usrinfo, portraitpath };
    print(env, "jImgRecCall", 10, args);
}
