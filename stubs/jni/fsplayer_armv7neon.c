/*
 * Stand-in for the player's native library libfsplayer_armv7neon (decoder and renderer, not
 * available): FSMediaPlayer's native methods over a plain state machine. Nothing is decoded or
 * drawn. A local file (a path, or a file descriptor with offset and length) must exist; an MP4
 * gives its duration and picture size from its moov/mvhd and tkhd boxes, any other file is
 * unsupported. Network sources are not fetched (no run leaves the machine): they play as a 60 s,
 * 1280x720 stream. The clock is android.os.SystemClock, so under Robolectric the position follows
 * the looper's clock. Events go back through FSMediaPlayer.postEventFromNative.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <limits.h>
#include <unistd.h>
#include <pthread.h>

#define MAX_PLAYERS 256
#define MEDIA_PREPARED 1
#define MEDIA_PLAYBACK_COMPLETE 2
#define MEDIA_BUFFERING_UPDATE 3
#define MEDIA_SEEK_COMPLETE 4
#define MEDIA_SET_VIDEO_SIZE 5
#define MEDIA_ERROR 100
#define ERROR_UNKNOWN 1
#define ERROR_IO -1004
#define ERROR_UNSUPPORTED -1010
#define ERROR_INVALID_OPERATION -38

typedef struct {
    int used;
    jobject weak;          /* global ref to the WeakReference given to native_setup */
    char path[4096];
    int fd;                /* a dup of the FileDescriptor source, or -1 for a path */
    long long offset, length;
    int has_source, prepared, playing, completed;
    int duration, width, height;
    long long base_pos, start_clock;
    int stream_type, has_surface;
} Player;

static Player players[MAX_PLAYERS + 1];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jclass player_class, clock_class;
static jmethodID post_event, uptime;
static jfieldID native_field, surface_field;

static long long now_ms(JNIEnv *env) {
    return (*env)->CallStaticLongMethod(env, clock_class, uptime);
}

static Player *get(JNIEnv *env, jobject thiz) {
    int i = (*env)->GetIntField(env, thiz, native_field);
    return (i > 0 && i <= MAX_PLAYERS && players[i].used) ? &players[i] : NULL;
}

static void post(JNIEnv *env, Player *p, int what, int arg1, int arg2) {
    (*env)->CallStaticVoidMethod(env, player_class, post_event, p->weak, what, arg1, arg2, NULL);
}

static void throw_state(JNIEnv *env, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), msg);
}

/* position now; reaching the end stops playback and posts the completion once */
static int position(JNIEnv *env, Player *p) {
    long long pos = p->base_pos;
    if (p->playing) {
        pos += now_ms(env) - p->start_clock;
        if (p->duration > 0 && pos >= p->duration) {
            pos = p->duration;
            p->playing = 0;
            p->completed = 1;
            p->base_pos = pos;
            post(env, p, MEDIA_PLAYBACK_COMPLETE, 0, 0);
        }
    }
    return (int) pos;
}

static unsigned long long be(const unsigned char *b, int n) {
    unsigned long long v = 0;
    for (int i = 0; i < n; i++) v = (v << 8) | b[i];
    return v;
}

/* walks the boxes in buf[0..len): moov and trak are entered, mvhd and tkhd are read */
static void scan_boxes(const unsigned char *buf, long len, Player *p) {
    long off = 0;
    while (off + 8 <= len) {
        long size = (long) be(buf + off, 4), hdr = 8;
        const unsigned char *type = buf + off + 4;
        if (size == 1 && off + 16 <= len) { size = (long) be(buf + off + 8, 8); hdr = 16; }
        else if (size == 0) size = len - off;
        if (size < hdr || off + size > len) return;
        const unsigned char *body = buf + off + hdr;
        long blen = size - hdr;
        if (!memcmp(type, "moov", 4) || !memcmp(type, "trak", 4)) {
            scan_boxes(body, blen, p);
        } else if (!memcmp(type, "mvhd", 4) && blen >= 32) {
            int v1 = body[0] == 1;
            unsigned long long scale = be(body + (v1 ? 20 : 12), 4);
            unsigned long long dur = v1 ? be(body + 24, 8) : be(body + 16, 4);
            if (scale > 0) p->duration = (int) (dur * 1000 / scale);
        } else if (!memcmp(type, "tkhd", 4) && blen >= 84 && p->width == 0) {
            p->width = (int) (be(body + blen - 8, 4) >> 16);
            p->height = (int) (be(body + blen - 4, 4) >> 16);
        }
        off += size;
    }
}

/* 0 when playable, else the MEDIA_ERROR extra code */
static int open_source(Player *p) {
    p->duration = p->width = p->height = 0;
    if (p->fd < 0 && strstr(p->path, "://") != NULL) {
        p->duration = 60000;
        p->width = 1280;
        p->height = 720;
        return 0;
    }
    FILE *f = p->fd >= 0 ? fdopen(dup(p->fd), "rb") : fopen(p->path, "rb");
    if (f == NULL) return ERROR_IO;
    fseek(f, 0, SEEK_END);
    long len = ftell(f) - (long) p->offset;
    if (len > p->length) len = (long) p->length;
    fseek(f, (long) p->offset, SEEK_SET);
    unsigned char *buf = len > 0 ? malloc(len) : NULL;
    if (buf != NULL && fread(buf, 1, len, f) == (size_t) len) scan_boxes(buf, len, p);
    free(buf);
    fclose(f);
    return p->duration > 0 ? 0 : ERROR_UNSUPPORTED;
}

static void close_fd(Player *p) {
    if (p->fd >= 0) close(p->fd);
    p->fd = -1;
}

static void do_prepare(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p == NULL || !p->has_source) { throw_state(env, "no data source"); return; }
    int err = open_source(p);
    if (err != 0) { post(env, p, MEDIA_ERROR, ERROR_UNKNOWN, err); return; }
    p->prepared = 1;
    p->completed = 0;
    p->base_pos = 0;
    post(env, p, MEDIA_PREPARED, 0, 0);
    post(env, p, MEDIA_SET_VIDEO_SIZE, p->width, p->height);
    post(env, p, MEDIA_BUFFERING_UPDATE, 100, 0);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_obrilor_player_core_FSMediaPlayer_##name

FN(void, native_1init)(JNIEnv *env, jclass clazz) {
    player_class = (*env)->NewGlobalRef(env, clazz);
    post_event = (*env)->GetStaticMethodID(env, clazz, "postEventFromNative",
                                           "(Ljava/lang/Object;IIILjava/lang/Object;)V");
    native_field = (*env)->GetFieldID(env, clazz, "mNativeMediaPlayer", "I");
    surface_field = (*env)->GetFieldID(env, clazz, "mSurface", "Landroid/view/Surface;");
    clock_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "android/os/SystemClock"));
    uptime = (*env)->GetStaticMethodID(env, clock_class, "uptimeMillis", "()J");
}

FN(void, native_1setup)(JNIEnv *env, jobject thiz, jobject weak) {
    pthread_mutex_lock(&lock);
    int i = 1;
    while (i <= MAX_PLAYERS && players[i].used) i++;
    if (i <= MAX_PLAYERS) {
        memset(&players[i], 0, sizeof(Player));
        players[i].used = 1;
        players[i].fd = -1;
        players[i].weak = (*env)->NewGlobalRef(env, weak);
    }
    pthread_mutex_unlock(&lock);
    if (i > MAX_PLAYERS) { throw_state(env, "too many players"); return; }
    (*env)->SetIntField(env, thiz, native_field, i);
}

/* the player taking a new source (length bytes from offset), or NULL with an exception thrown */
static Player *new_source(JNIEnv *env, jobject thiz, jobject src, long long offset, long long length) {
    Player *p = get(env, thiz);
    if (p == NULL) { throw_state(env, "player released"); return NULL; }
    if (src == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), "null source");
        return NULL;
    }
    close_fd(p);
    p->path[0] = 0;
    p->offset = offset;
    p->length = length;
    p->has_source = 1;
    p->prepared = p->playing = 0;
    return p;
}

FN(void, setDataSource__Ljava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring path,
                                                                 jstring headers) {
    Player *p = new_source(env, thiz, path, 0, LLONG_MAX);
    if (p == NULL) return;
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(p->path, sizeof(p->path), "%s", s);
    (*env)->ReleaseStringUTFChars(env, path, s);
}

/* the JDK's FileDescriptor keeps its number in "fd" (Android's in "descriptor") */
FN(void, setDataSource__Ljava_io_FileDescriptor_2JJ)(JNIEnv *env, jobject thiz, jobject fd, jlong offset,
                                                    jlong length) {
    Player *p = new_source(env, thiz, fd, offset, length);
    if (p == NULL) return;
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I");
    p->fd = dup((*env)->GetIntField(env, fd, field));
}

FN(void, prepare)(JNIEnv *env, jobject thiz) { do_prepare(env, thiz); }

FN(void, prepareAsync)(JNIEnv *env, jobject thiz) { do_prepare(env, thiz); }

FN(void, _1start)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p == NULL) return;
    if (!p->prepared) { post(env, p, MEDIA_ERROR, ERROR_INVALID_OPERATION, 0); return; }
    if (p->completed) { p->base_pos = 0; p->completed = 0; }
    if (!p->playing) { p->playing = 1; p->start_clock = now_ms(env); }
}

FN(void, _1pause)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p == NULL || !p->playing) return;
    p->base_pos = position(env, p);
    p->playing = 0;
}

FN(void, _1stop)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p == NULL) return;
    p->playing = p->prepared = 0;
    p->base_pos = 0;
}

FN(void, _1reset)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p == NULL) return;
    p->has_source = p->prepared = p->playing = p->completed = 0;
    p->duration = p->width = p->height = 0;
    p->base_pos = 0;
    p->path[0] = 0;
    close_fd(p);
}

FN(void, _1release)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    Player *p = get(env, thiz);
    if (p != NULL) {
        close_fd(p);
        (*env)->DeleteGlobalRef(env, p->weak);
        p->used = 0;
    }
    pthread_mutex_unlock(&lock);
    (*env)->SetIntField(env, thiz, native_field, 0);
}

FN(jboolean, isPlaying)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p == NULL) return JNI_FALSE;
    position(env, p);
    return p->playing ? JNI_TRUE : JNI_FALSE;
}

FN(jint, getCurrentPosition)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    return (p == NULL || !p->prepared) ? 0 : position(env, p);
}

FN(jint, getDuration)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    return (p == NULL || !p->prepared) ? 0 : p->duration;
}

FN(void, seekTo)(JNIEnv *env, jobject thiz, jint msec) {
    Player *p = get(env, thiz);
    if (p == NULL) return;
    if (!p->prepared) { post(env, p, MEDIA_ERROR, ERROR_INVALID_OPERATION, 0); return; }
    if (msec < 0) msec = 0;
    if (msec > p->duration) msec = p->duration;
    p->base_pos = msec;
    p->completed = 0;
    if (p->playing) p->start_clock = now_ms(env);
    post(env, p, MEDIA_SEEK_COMPLETE, 0, 0);
}

FN(jint, getVideoWidth)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    return p == NULL ? 0 : p->width;
}

FN(jint, getVideoHeight)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    return p == NULL ? 0 : p->height;
}

FN(void, setAudioStreamType)(JNIEnv *env, jobject thiz, jint type) {
    Player *p = get(env, thiz);
    if (p != NULL) p->stream_type = type;
}

FN(void, _1setVideoSurface)(JNIEnv *env, jobject thiz) {
    Player *p = get(env, thiz);
    if (p != NULL) p->has_surface = (*env)->GetObjectField(env, thiz, surface_field) != NULL;
}
