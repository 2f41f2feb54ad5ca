/*
 * Stand-in for the native library "CheckSignature" behind
 * com.velrivik.tsmart.utils.SignatureVerification (loaded by TSmartEnvironment),
 * the SDK's licence (APK signature) check that guards TSmartEnvironment.getSslContext.
 *
 * The licence check stays in force: this library has no key and accepts no signature,
 * so checkSignature always refuses (non-zero) and getPassword gives nothing.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_velrivik_tsmart_utils_SignatureVerification_checkSignature(JNIEnv *env, jobject self, jobject context)
{
    (void) env; (void) self; (void) context;
    return -1; /* refused */
}

JNIEXPORT jstring JNICALL
Java_com_velrivik_tsmart_utils_SignatureVerification_getPassword(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    return NULL; /* no password */
}
