/*
 * Wraps one EGL window surface tied to an EglCore. It is created from the core's display and
 * config, made current with the core's context for drawing, and presented by swapBuffers. Release
 * it before the core, because destroying the surface needs the core's display.
 */
package egl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;

/**
 * An EGL window surface over a Surface or SurfaceTexture, drawn with the given {@link EglCore}'s context.
 */
public final class EglSurface implements Releasable {
    private final EglCore core;
    private EGLSurface surface;

    public EglSurface(EglCore core, Object nativeWindow) {
        this.core = core;
        surface = EGL14.eglCreateWindowSurface(core.display, core.config, nativeWindow, new int[]{EGL14.EGL_NONE}, 0);
        if (surface == null || surface == EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("unable to create window surface: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(core.display, surface, surface, core.context)) {
            throw new IllegalStateException("eglMakeCurrent failed");
        }
    }

    /**
     * A failed swap returns false instead of throwing, which leaves it to the caller to decide
     * what a failed present means.
     */
    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(core.display, surface);
    }

    @Override
    public void release() {
        if (surface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(core.display, surface);
            surface = EGL14.EGL_NO_SURFACE;
        }
    }
}
