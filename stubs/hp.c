/*
 * Stand-in for the native hp library's Apple-events permission call that us.ixtaro.osx.AEPermit
 * loads (on macOS it asks AEDeterminePermissionToAutomateTarget about the application with the
 * bundle id). No macOS application runs here, so the target is never found: procNotFound, -600.
 */
#include <jni.h>

#define procNotFound (-600)

JNIEXPORT jint JNICALL Java_us_ixtaro_osx_AEPermit_aePerm(JNIEnv *env, jclass cls, jstring bundleID, jboolean prompt)
{
    return procNotFound;
}
