/*
 * Stand-in for the native library libyyxxgame.so behind cn.evmevex.commsdk.core.SdkDrive, which
 * cannot be had. It implements exactly SdkDrive's natives, with the plain encodings the stub server
 * reads:
 *   invokeJob(s)        s with ,"client_signature":"<sig>" inserted before its final '}' once
 *                       setClientSignature got a non-empty value; else s unchanged.
 *   invokeJobWithoutParams, parseJob, invokeEncryptRsa, invokeParamSignWithoutAes: s unchanged.
 *   invokeDpJob(key, d) d with ,"device_id":"<id>" and ,"id_type":<n> inserted before its final '}'
 *                       (each once its setter was called), as lowercase hex of its UTF-8 bytes.
 *   initDrive(ctx)      does nothing.
 * Strings are handled as UTF-16 (GetStringChars/NewString), so any text survives unchanged.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jchar *client_signature = NULL; /* JSON-escaped, NULL when unset or empty */
static jsize client_signature_len = 0;
static jchar *dp_device_id = NULL;     /* JSON-escaped, NULL when unset */
static jsize dp_device_id_len = 0;
static int dp_id_type_set = 0;
static jint dp_id_type = 0;

/* A growable UTF-16 buffer. */
typedef struct {
    jchar *p;
    jsize len;
    jsize cap;
    int failed;
} buf_t;

static void buf_put(buf_t *b, const jchar *s, jsize n) {
    if (b->failed) return;
    if (b->len + n > b->cap) {
        jsize cap = (b->len + n) * 2 + 16;
        jchar *p = realloc(b->p, (size_t) cap * sizeof(jchar));
        if (p == NULL) {
            b->failed = 1;
            return;
        }
        b->p = p;
        b->cap = cap;
    }
    memcpy(b->p + b->len, s, (size_t) n * sizeof(jchar));
    b->len += n;
}

static void buf_ascii(buf_t *b, const char *s) {
    while (*s) {
        jchar c = (jchar) (unsigned char) *s++;
        buf_put(b, &c, 1);
    }
}

/* Copies a Java string as JSON string content (quotes, backslashes and controls escaped). */
static jchar *json_escaped(JNIEnv *env, jstring s, jsize *out_len) {
    buf_t b = {0};
    static const char hex[] = "0123456789abcdef";
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    if (c == NULL) return NULL;
    for (jsize i = 0; i < n; i++) {
        jchar ch = c[i];
        if (ch == '"' || ch == '\\') {
            jchar e[2] = {'\\', ch};
            buf_put(&b, e, 2);
        } else if (ch < 0x20) {
            char e[7] = {'\\', 'u', '0', '0', hex[(ch >> 4) & 0xf], hex[ch & 0xf], 0};
            buf_ascii(&b, e);
        } else {
            buf_put(&b, &ch, 1);
        }
    }
    (*env)->ReleaseStringChars(env, s, c);
    if (b.failed) {
        free(b.p);
        return NULL;
    }
    if (b.p == NULL) b.p = malloc(sizeof(jchar)); /* empty but non-NULL */
    *out_len = b.len;
    return b.p;
}

static int is_space(jchar c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
}

/* Index of the final '}' of s, or -1. */
static jsize final_brace(const jchar *s, jsize n) {
    jsize i = n - 1;
    while (i >= 0 && is_space(s[i])) i--;
    return (i >= 0 && s[i] == '}') ? i : -1;
}

/* Whether the object closed at index end already has a member (so a new one needs a comma). */
static int has_member(const jchar *s, jsize end) {
    jsize i = end - 1;
    while (i >= 0 && is_space(s[i])) i--;
    return i >= 0 && s[i] != '{';
}

/* Appends ,"name":"value" (quoted) or ,"name":value (raw) to b. */
static void put_member(buf_t *b, int *comma, const char *name, const jchar *value, jsize len, int quoted) {
    if (*comma) buf_ascii(b, ",");
    *comma = 1;
    buf_ascii(b, "\"");
    buf_ascii(b, name);
    buf_ascii(b, quoted ? "\":\"" : "\":");
    buf_put(b, value, len);
    if (quoted) buf_ascii(b, "\"");
}

JNIEXPORT void JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_initDrive(JNIEnv *env, jobject thiz, jobject context) {
}

JNIEXPORT void JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_setDpDeviceId(JNIEnv *env, jobject thiz, jstring key, jstring id) {
    jsize len = 0;
    jchar *escaped = NULL;
    if (id != NULL && (escaped = json_escaped(env, id, &len)) == NULL) return;
    pthread_mutex_lock(&lock);
    free(dp_device_id);
    dp_device_id = escaped;
    dp_device_id_len = len;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_setDpDeviceType(JNIEnv *env, jobject thiz, jstring key, jint type) {
    pthread_mutex_lock(&lock);
    dp_id_type = type;
    dp_id_type_set = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_setClientSignature(JNIEnv *env, jclass clazz, jstring sign) {
    jsize len = 0;
    jchar *escaped = NULL;
    if (sign != NULL && (*env)->GetStringLength(env, sign) > 0
            && (escaped = json_escaped(env, sign, &len)) == NULL) {
        return;
    }
    pthread_mutex_lock(&lock);
    free(client_signature);
    client_signature = escaped;
    client_signature_len = len;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_invokeJob(JNIEnv *env, jobject thiz, jstring content) {
    if (content == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, content);
    const jchar *s = (*env)->GetStringChars(env, content, NULL);
    if (s == NULL) return NULL;
    jsize end = final_brace(s, n);
    jstring result = content;
    pthread_mutex_lock(&lock);
    if (end >= 0 && client_signature != NULL) {
        buf_t b = {0};
        int comma = has_member(s, end);
        buf_put(&b, s, end);
        put_member(&b, &comma, "client_signature", client_signature, client_signature_len, 1);
        buf_put(&b, s + end, n - end);
        if (!b.failed) result = (*env)->NewString(env, b.p, b.len);
        free(b.p);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringChars(env, content, s);
    return result;
}

JNIEXPORT jstring JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_invokeJobWithoutParams(JNIEnv *env, jobject thiz, jstring content) {
    return content;
}

JNIEXPORT jstring JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_parseJob(JNIEnv *env, jobject thiz, jstring content) {
    return content;
}

JNIEXPORT jstring JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_invokeEncryptRsa(JNIEnv *env, jobject thiz, jstring content) {
    return content;
}

JNIEXPORT jstring JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_invokeParamSignWithoutAes(JNIEnv *env, jobject thiz, jstring url) {
    return url;
}

/* Appends the UTF-8 encoding of UTF-16 text as lowercase hex (a lone surrogate becomes U+FFFD). */
static void hex_utf8(buf_t *out, const jchar *s, jsize n) {
    static const char hex[] = "0123456789abcdef";
    for (jsize i = 0; i < n; i++) {
        unsigned long cp = s[i];
        if (cp >= 0xD800 && cp <= 0xDBFF && i + 1 < n && s[i + 1] >= 0xDC00 && s[i + 1] <= 0xDFFF) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (s[i + 1] - 0xDC00);
            i++;
        } else if (cp >= 0xD800 && cp <= 0xDFFF) {
            cp = 0xFFFD;
        }
        unsigned char bytes[4];
        int k;
        if (cp < 0x80) {
            bytes[0] = (unsigned char) cp;
            k = 1;
        } else if (cp < 0x800) {
            bytes[0] = (unsigned char) (0xC0 | (cp >> 6));
            bytes[1] = (unsigned char) (0x80 | (cp & 0x3F));
            k = 2;
        } else if (cp < 0x10000) {
            bytes[0] = (unsigned char) (0xE0 | (cp >> 12));
            bytes[1] = (unsigned char) (0x80 | ((cp >> 6) & 0x3F));
            bytes[2] = (unsigned char) (0x80 | (cp & 0x3F));
            k = 3;
        } else {
            bytes[0] = (unsigned char) (0xF0 | (cp >> 18));
            bytes[1] = (unsigned char) (0x80 | ((cp >> 12) & 0x3F));
            bytes[2] = (unsigned char) (0x80 | ((cp >> 6) & 0x3F));
            bytes[3] = (unsigned char) (0x80 | (cp & 0x3F));
            k = 4;
        }
        for (int j = 0; j < k; j++) {
            jchar h[2] = {(jchar) hex[bytes[j] >> 4], (jchar) hex[bytes[j] & 0xF]};
            buf_put(out, h, 2);
        }
    }
}

JNIEXPORT jstring JNICALL
Java_cn_evmevex_commsdk_core_SdkDrive_invokeDpJob(JNIEnv *env, jobject thiz, jstring key, jstring data) {
    if (data == NULL) return NULL;
    jsize n = (*env)->GetStringLength(env, data);
    const jchar *s = (*env)->GetStringChars(env, data, NULL);
    if (s == NULL) return NULL;
    buf_t text = {0};
    buf_t out = {0};
    jsize end = final_brace(s, n);
    pthread_mutex_lock(&lock);
    if (end >= 0 && (dp_device_id != NULL || dp_id_type_set)) {
        int comma = has_member(s, end);
        buf_put(&text, s, end);
        if (dp_device_id != NULL) {
            put_member(&text, &comma, "device_id", dp_device_id, dp_device_id_len, 1);
        }
        if (dp_id_type_set) {
            char num[16];
            jchar wide[16];
            int k = 0;
            long v = dp_id_type;
            int neg = v < 0;
            if (neg) v = -v;
            do { num[k++] = (char) ('0' + v % 10); v /= 10; } while (v > 0);
            if (neg) num[k++] = '-';
            for (int j = 0; j < k; j++) wide[j] = (jchar) num[k - 1 - j];
            put_member(&text, &comma, "id_type", wide, k, 0);
        }
        buf_put(&text, s + end, n - end);
    } else {
        buf_put(&text, s, n);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringChars(env, data, s);
    jstring result = NULL;
    if (!text.failed) {
        hex_utf8(&out, text.p, text.len);
        if (!out.failed) result = (*env)->NewString(env, out.p != NULL ? out.p : (const jchar *) "", out.len);
    }
    free(text.p);
    free(out.p);
    return result;
}
