#include <jni.h>

/* BlurViewFinder only needs the library to load; its native splitYuv is never called. */
JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    return JNI_VERSION_1_6;
}
