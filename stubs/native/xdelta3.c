/*
 * Stand-in for the xdelta3 native library of ezy.boost.update.PatcherInstall.
 * It exports the one function PatcherInstall declares and hands the work to Debian's xdelta3
 * command: operate 0 applies the patch "in" to "old" and writes "out". Returns 0 on success.
 */
#include <jni.h>
#include <stdlib.h>
#include <sys/wait.h>
#include <unistd.h>

static int run_xdelta3(const char *mode, const char *old, const char *in, const char *out) {
    pid_t pid = fork();
    if (pid < 0) {
        return -1;
    }
    if (pid == 0) {
        execlp("xdelta3", "xdelta3", mode, "-f", "-s", old, in, out, (char *) NULL);
        _exit(127);
    }
    int status;
    if (waitpid(pid, &status, 0) < 0 || !WIFEXITED(status)) {
        return -1;
    }
    return WEXITSTATUS(status);
}

JNIEXPORT jint JNICALL Java_ezy_boost_update_PatcherInstall_patch(JNIEnv *env, jclass clazz,
        jint operate, jstring in, jstring old, jstring out) {
    if (operate != 0 || in == NULL || old == NULL || out == NULL) {
        return -1;
    }
    const char *inPath = (*env)->GetStringUTFChars(env, in, NULL);
    const char *oldPath = (*env)->GetStringUTFChars(env, old, NULL);
    const char *outPath = (*env)->GetStringUTFChars(env, out, NULL);
    int result = run_xdelta3("-d", oldPath, inPath, outPath);
    (*env)->ReleaseStringUTFChars(env, in, inPath);
    (*env)->ReleaseStringUTFChars(env, old, oldPath);
    (*env)->ReleaseStringUTFChars(env, out, outPath);
    return result;
}
