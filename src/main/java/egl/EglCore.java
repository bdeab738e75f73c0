/*
 * Sets up EGL for a rendering thread. The constructor connects to the default display, then looks
 * for a config and context at the highest allowed OpenGL ES version and steps down to ES 2 when a
 * level yields nothing. EglSurface reads the package-private display, config and context to create
 * window surfaces and make them current, so its surfaces should be released before release() here
 * terminates the display.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * The EGL display, config and context a renderer thread draws with.
 * flags: 1 = recordable config, 2 = try OpenGL ES 3 first (falls back to ES 2).
 */
public final class EglCore implements Releasable {
    public static final int FLAG_RECORDABLE = 1;
    public static final int FLAG_TRY_GLES3 = 2;
    /**
     * EGL14 has no constant for this attribute key, and chooseConfig pairs it with the value 1
     * when FLAG_RECORDABLE is set.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    EGLContext context = EGL14.EGL_NO_CONTEXT;
    EGLConfig config;

    public EglCore(EGLContext sharedContext, int flags) {
        if (sharedContext == null) {
            sharedContext = EGL14.EGL_NO_CONTEXT;
        }
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new IllegalStateException("unable to initialize EGL14");
        }
        // With flags 2 or 3 the loop starts at version 3, and if that gives no config or context
        // it runs once more with 2. With flags 0 or 1 only version 2 is tried. The loop stops as
        // soon as a context has been set.
        for (int glVersion = (flags & FLAG_TRY_GLES3) != 0 ? 3 : 2; glVersion >= 2 && context == EGL14.EGL_NO_CONTEXT; glVersion--) {
            EGLConfig candidate = chooseConfig(flags, glVersion);
            if (candidate == null) {
                continue;
            }
            EGLContext created = EGL14.eglCreateContext(display, candidate, sharedContext,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE}, 0);
            // A context is kept only when the call returned a real handle and EGL reports no
            // error; otherwise the next lower version is tried.
            if (created != null && created != EGL14.EGL_NO_CONTEXT && EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                config = candidate;
                context = created;
            }
        }
        if (context == EGL14.EGL_NO_CONTEXT) {
            throw new IllegalStateException("unable to create EGL context");
        }
    }

    private EGLConfig chooseConfig(int flags, int glVersion) {
        int renderableType = glVersion >= 3 ? 0x40 /* EGL_OPENGL_ES3_BIT_KHR */ : EGL14.EGL_OPENGL_ES2_BIT;
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, renderableType,
                // without FLAG_RECORDABLE the list ends here
                (flags & FLAG_RECORDABLE) != 0 ? EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one matching config is requested. A failed call or zero matches yields null, so the
        // constructor moves on to a lower version.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, configs.length, numConfigs, 0) || numConfigs[0] <= 0) {
            return null;
        }
        return configs[0];
    }

    /**
     * Destroys the context and terminates the display; the core is unusable afterwards.
     */
    @Override
    public void release() {
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinding from this thread comes before destroying the context, and the display is
            // terminated last because the context belongs to it.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(display);
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
