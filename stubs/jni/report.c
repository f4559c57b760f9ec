/*
 * Replacement for the play-report kernel libreport (not available): PlayReport's native methods.
 * Each event is appended as one line to <dump path>/play_report.log, the path given to
 * native_init; nothing is sent anywhere.
 */
#include <jni.h>
#include <stdio.h>
#include <stdarg.h>
#include <string.h>
#include <sys/stat.h>
#include <pthread.h>

static char log_file[4096];
static int log_level;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void make_dirs(const char *dir) {
    char tmp[4096];
    snprintf(tmp, sizeof(tmp), "%s", dir);
    for (char *c = tmp + 1; *c; c++) {
        if (*c == '/') { *c = 0; mkdir(tmp, 0755); *c = '/'; }
    }
    mkdir(tmp, 0755);
}

static void record(const char *fmt, ...) {
    if (!log_file[0]) return;
    pthread_mutex_lock(&lock);
    FILE *f = fopen(log_file, "a");
    if (f == NULL) {
        char dir[4096];
        snprintf(dir, sizeof(dir), "%s", log_file);
        *strrchr(dir, '/') = 0;
        make_dirs(dir);
        f = fopen(log_file, "a");
    }
    if (f != NULL) {
        va_list ap;
        va_start(ap, fmt);
        vfprintf(f, fmt, ap);
        va_end(ap);
        fputc('\n', f);
        fclose(f);
    }
    pthread_mutex_unlock(&lock);
}

/* a Java string as UTF-8 into buf ("" for null) */
static const char *str(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s != NULL) {
        const char *c = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, n, "%s", c);
        (*env)->ReleaseStringUTFChars(env, s, c);
    }
    return buf;
}

#define FN(name) JNIEXPORT void JNICALL Java_com_lanvezo_ott_mediaplayer_PlayReport_##name

FN(native_1init)(JNIEnv *env, jobject thiz, jstring path, jint level) {
    char dir[3900];
    str(env, path, dir, sizeof(dir));
    snprintf(log_file, sizeof(log_file), "%s/play_report.log", dir[0] ? dir : ".");
    log_level = level;
    record("init level=%d", level);
}

FN(native_1setup)(JNIEnv *env, jobject thiz, jobject weak) {
}

FN(setupDevInfo)(JNIEnv *env, jobject thiz, jstring dev, jstring mac, jstring channel,
                 jstring version, jint netType) {
    char a[256], b[256], c[256], d[256];
    record("devinfo dev=%s mac=%s channel=%s version=%s net=%d", str(env, dev, a, 256),
           str(env, mac, b, 256), str(env, channel, c, 256), str(env, version, d, 256), netType);
}

FN(initWithPlayPos)(JNIEnv *env, jobject thiz, jfloat pos, jstring url, jstring type,
                    jstring definition, jstring video, jstring audio) {
    char a[2048], b[256], c[256], d[256], e[256];
    record("start pos=%.3f url=%s type=%s definition=%s video=%s audio=%s", pos,
           str(env, url, a, 2048), str(env, type, b, 256), str(env, definition, c, 256),
           str(env, video, d, 256), str(env, audio, e, 256));
}

FN(onBootstrap)(JNIEnv *env, jobject thiz, jint type, jint memory, jint disk, jint freeDisk,
                jstring screen) {
    char a[256];
    record("bootstrap type=%d memory=%d disk=%d free=%d screen=%s", type, memory, disk, freeDisk,
           str(env, screen, a, 256));
}

FN(onPlayBuffering)(JNIEnv *env, jobject thiz, jfloat pos) {
    record("buffering pos=%.3f", pos);
}

FN(onPlayBufferOK)(JNIEnv *env, jobject thiz, jstring rate) {
    char a[256];
    record("bufferok rate=%s", str(env, rate, a, 256));
}

FN(onPlayStop)(JNIEnv *env, jobject thiz, jfloat pos, jint reason) {
    record("stop pos=%.3f reason=%d", pos, reason);
}

FN(onPlayDragFromPlayPos)(JNIEnv *env, jobject thiz, jfloat from, jfloat playable, jfloat to) {
    record("drag from=%.3f playable=%.3f to=%.3f", from, playable, to);
}

FN(pauseButtonClicked)(JNIEnv *env, jobject thiz) {
    record("pause");
}

FN(playButtonClicked)(JNIEnv *env, jobject thiz) {
    record("play");
}
