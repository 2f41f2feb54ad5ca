/*
 * Stand-in for the native library "encrypt" behind com.velrivik.tbencrypt.JniEncrypt,
 * the framing/cipher of the local TCP protocol between the app and a device
 * (callers: tsmart/tcp/other/CmdUtil, KeyCache, interfaces/TSmartTcp).
 *
 * The device's real cipher can't be had, so frames carry the JSON in plain text.
 * Frame (43-byte header, then the payload; what CodecDecoder and RunnableProgressMessage split on):
 *   [0..1]   'h' 'd'                 (0x68 0x64)
 *   [2..3]   whole frame length, big-endian
 *   [4]      1 = key-exchange frame (createProtocol with replaceByteFlag, cmd 0 and 11),
 *            0 = frame under the session key
 *   [5..36]  session key of this appKey ("ip_port"), NUL-padded; all zero in key-exchange frames
 *   [37..40] sum of the payload bytes, big-endian (integrity check)
 *   [41..42] zero
 *   [43..]   payload (the command's JSON)
 * Keys: the device answers the session request (cmd 0) with a key-exchange frame whose JSON
 * holds "key":"..."; analyseProtocol keeps that key for the appKey. Session frames are only
 * made and accepted while a key is held for the appKey, and must carry that key.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <stdio.h>

#define HEAD 43
#define KEY_LEN 32
#define MAX_KEYS 64

static struct { char id[64]; char key[KEY_LEN + 1]; int used; } keys[MAX_KEYS];
static int debug;

static int find(const char *id)
{
    for (int i = 0; i < MAX_KEYS; i++)
        if (keys[i].used && strcmp(keys[i].id, id) == 0) return i;
    return -1;
}

static void put_key(const char *id, const char *key, size_t len)
{
    int i = find(id);
    for (int j = 0; i < 0 && j < MAX_KEYS; j++) if (!keys[j].used) i = j;
    if (i < 0) i = 0; /* table full: reuse the first slot */
    snprintf(keys[i].id, sizeof keys[i].id, "%s", id);
    if (len > KEY_LEN) len = KEY_LEN;
    memcpy(keys[i].key, key, len);
    keys[i].key[len] = 0;
    keys[i].used = 1;
    if (debug) fprintf(stderr, "encrypt: key kept for %s\n", id);
}

static unsigned int sum(const unsigned char *p, size_t n)
{
    unsigned int s = 0;
    while (n--) s += *p++;
    return s;
}

/* the string value of "key" in a JSON text, or NULL */
static const char *json_key(const char *json, size_t n, size_t *len)
{
    const char *end = json + n;
    for (const char *p = json; p + 5 < end; p++) {
        if (memcmp(p, "\"key\"", 5) != 0) continue;
        p += 5;
        while (p < end && (*p == ' ' || *p == ':')) p++;
        if (p >= end || *p != '"') return NULL;
        const char *q = ++p;
        while (q < end && *q != '"') q++;
        if (q >= end) return NULL;
        *len = (size_t) (q - p);
        return p;
    }
    return NULL;
}

static void jstring_to(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(buf, size, "%s", c ? c : "");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_init(JNIEnv *env, jobject self, jobject ctx)
{
    (void) env; (void) self; (void) ctx;
    memset(keys, 0, sizeof keys);
}

JNIEXPORT void JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_log(JNIEnv *env, jobject self, jboolean on)
{
    (void) env; (void) self;
    debug = on;
}

JNIEXPORT void JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_release(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    memset(keys, 0, sizeof keys);
}

JNIEXPORT void JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_removeKey(JNIEnv *env, jobject self, jstring appKey)
{
    char id[64];
    (void) self;
    jstring_to(env, appKey, id, sizeof id);
    int i = find(id);
    if (i >= 0) keys[i].used = 0;
}

JNIEXPORT void JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_removeAllKey(JNIEnv *env, jobject self)
{
    (void) env; (void) self;
    memset(keys, 0, sizeof keys);
}

JNIEXPORT jboolean JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_isKey(JNIEnv *env, jobject self, jstring appKey)
{
    char id[64];
    (void) self;
    jstring_to(env, appKey, id, sizeof id);
    return find(id) >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jbyteArray JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_createProtocol(JNIEnv *env, jobject self,
        jbyteArray src, jint len, jstring appKey, jboolean keyExchange)
{
    char id[64];
    (void) self;
    jstring_to(env, appKey, id, sizeof id);
    int k = find(id);
    jsize n = src ? (*env)->GetArrayLength(env, src) : 0;
    if (len < n) n = len < 0 ? 0 : len;
    if ((!keyExchange && k < 0) || HEAD + n > 0xFFFF)
        return (*env)->NewByteArray(env, 0); /* no session key / too long: nothing to send */
    unsigned char *f = calloc(1, HEAD + n);
    if (!f) return (*env)->NewByteArray(env, 0);
    (*env)->GetByteArrayRegion(env, src, 0, n, (jbyte *) (f + HEAD));
    f[0] = 'h'; f[1] = 'd';
    f[2] = (unsigned char) ((HEAD + n) >> 8); f[3] = (unsigned char) (HEAD + n);
    f[4] = keyExchange ? 1 : 0;
    if (!keyExchange) memcpy(f + 5, keys[k].key, strlen(keys[k].key));
    unsigned int s = sum(f + HEAD, n);
    f[37] = s >> 24; f[38] = s >> 16; f[39] = s >> 8; f[40] = s;
    jbyteArray out = (*env)->NewByteArray(env, HEAD + n);
    (*env)->SetByteArrayRegion(env, out, 0, HEAD + n, (jbyte *) f);
    free(f);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_velrivik_tbencrypt_JniEncrypt_analyseProtocol(JNIEnv *env, jobject self,
        jbyteArray protocol, jint len, jstring appKey)
{
    char id[64];
    (void) self;
    jstring_to(env, appKey, id, sizeof id);
    jsize n = protocol ? (*env)->GetArrayLength(env, protocol) : 0;
    if (len < n) n = len;
    if (n < HEAD) return NULL;
    unsigned char *f = malloc(n);
    if (!f) return NULL;
    (*env)->GetByteArrayRegion(env, protocol, 0, n, (jbyte *) f);
    jbyteArray out = NULL;
    int flen = (f[2] << 8) | f[3];
    unsigned int s = ((unsigned) f[37] << 24) | (f[38] << 16) | (f[39] << 8) | f[40];
    if (f[0] == 'h' && f[1] == 'd' && flen >= HEAD && flen <= n && sum(f + HEAD, flen - HEAD) == s) {
        const char *p = (const char *) f + HEAD;
        size_t pn = (size_t) flen - HEAD, kn = 0;
        int ok;
        if (f[4] == 1) {
            const char *key = json_key(p, pn, &kn);
            if (key && kn > 0) put_key(id, key, kn);
            ok = 1;
        } else {
            int k = find(id);
            char fk[KEY_LEN + 1] = {0};
            memcpy(fk, f + 5, KEY_LEN);
            ok = k >= 0 && strcmp(fk, keys[k].key) == 0;
        }
        if (ok) {
            out = (*env)->NewByteArray(env, (jsize) pn);
            (*env)->SetByteArrayRegion(env, out, 0, (jsize) pn, (const jbyte *) p);
        } else if (debug) {
            fprintf(stderr, "encrypt: frame for %s not under its session key\n", id);
        }
    }
    free(f);
    return out;
}
