/*
 * Stand-in for the player's codec library libcodec_armv7neon (not available): FSMediaPlayer's
 * registerCodec. There are no codecs to register; the stand-in renderer in libfsplayer_armv7neon
 * decodes nothing.
 */
#include <jni.h>

static int registered;

JNIEXPORT void JNICALL Java_com_obrilor_player_core_FSMediaPlayer_registerCodec(JNIEnv *env, jclass clazz) {
    registered = 1;
}
