/*
 * Renders video from a SurfaceTexture onto a full-screen quad with OpenGL ES 2.0 and blends bitmap
 * logo overlays on top. The video is fitted to the screen by stretching its texture coordinates,
 * and the fragment shader paints the leftover band black. initRenderer builds the buffers, the
 * video texture and the shader program. setSize and setVideoSize compute widthAspect and
 * heightAspect and raise needsUpdate, so the next draw rebuilds the texture coordinates.
 * onFrameAvailable marks a new frame under the object's lock, and hasPendingDraw, which does all
 * the drawing, latches that frame, draws the video quad and then one quad per overlay kept in a
 * map keyed by the id addLogoOverlay returns.
 */
package com.syvonex.player.sdk;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import egl.EglSurface;

class GlVideoRenderer extends GlRenderer implements PanoramaController {
    public static final String TAG = "a";

    /**
     * Index 0 backs the external video texture on unit 0, and index 1 is a 2D texture on unit 1
     * that each overlay bitmap is uploaded into before its draw.
     */
    private final int[] textureIds;
    private FrameDispatcher touchController;
    private float widthAspect;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private final float[] vertices;
    /**
     * Two triangles, 0-1-2 and 0-2-3, cover the quad formed by the four vertices.
     */
    private static final short[] INDICES = {0, 1, 2, 0, 2, 3};
    private FloatBuffer texCoordBuffer;
    private final float[] texCoords;
    private float heightAspect;
    private int program;
    private SurfaceTexture surfaceTexture;
    private final float minU;
    private final float minV;
    /**
     * maxU is sent as the shader's horizontalLimit and is the starting value of upperLimit, and
     * sampled coordinates above these limits are painted black.
     */
    private final float maxU;
    private float upperLimit;
    /**
     * Filled from SurfaceTexture.getTransformMatrix each time a frame is latched, then applied to
     * every texture coordinate in the vertex shader.
     */
    private float[] transformMatrix;
    private OnReleaseListener frameCallback;
    private final Map<Integer, LogoOverlay> overlays;
    private final List<Point> overlayPoints;
    /**
     * True after construction or renderFrame until the next available frame, when onFrameAvailable
     * clears it and notifies frameCallback once.
     */
    private boolean awaitingFirstFrame;
    /**
     * Set by setVideoSize and overlay removal and cleared by updateTexCoords, and hasPendingDraw
     * draws while it is set even if no new frame arrived.
     */
    private AtomicBoolean needsUpdate;
    private EglSurface eglSurface;

    /**
     * Half extents of the quad in clip space, so at 1 the quad spans the whole viewport from -1 to
     * 1.
     */
    private static float unitX = 1.0f;
    private static float unitY = 1.0f;

    /**
     * Holds the texture coordinate given to the bottom-left vertex (vertex 1), and the other
     * corners are offset from it by widthAspect and heightAspect.
     */
    private PointF leftTop;

    GlVideoRenderer(SurfaceTexture surfaceTexture, int width, int height, GlRenderer.OnReleaseListener onReleaseListener) {
        super(surfaceTexture, width, height);

        minU = 0.0f;
        minV = 0.0f;
        maxU = 0.999999f;

        // A concurrent map lets the draw loop iterate the values while addLogoOverlay or
        // setZoom(int) change them, without a ConcurrentModificationException.
        this.overlays = new ConcurrentHashMap<>();
        this.overlayPoints = new ArrayList<>();

        // Vertex order is top-left, bottom-left, bottom-right, top-right, three floats each,
        // matching the 12-byte stride used in hasPendingDraw.
        vertices = new float[]{-unitX, unitY, 0.0f, -unitX, -unitY, 0.0f, unitX, -unitY, 0.0f, unitX, unitY, 0.0f,};

        // Four floats per vertex in the same order, with z 0 and w 1 so the SurfaceTexture
        // matrix's translation applies, and only s and t are rewritten by updateTexCoords.
        texCoords = new float[]{
                0.0f, 1.0f, 0.0f, 1.0f,
                0.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 0.0f, 0.0f, 1.0f,
                1.0f, 1.0f, 0.0f, 1.0f
        };

        textureIds = new int[2];

        needsUpdate = new AtomicBoolean(false);
        awaitingFirstFrame = true;

        touchController = new FrameDispatcher();

        upperLimit = maxU;
        leftTop = new PointF(0.5f, 0.5f);

        widthAspect = 1f;
        heightAspect = 1f;

        transformMatrix = new float[16];

        this.frameCallback = onReleaseListener;

        touchController.setCallback(new FrameDispatcher.Callback2() {
        });
    }

    private void adjustViewport(float x, float y, float width, float height) {
        Log.d(TAG, "adjustViewport: leftX:" + x + "topY: " + y + "rightX:" + width + "bottomY:" + height);

        // The parameters are edges, not sizes, so the viewport size is right minus left and bottom
        // minus top, and (0, 0, width, height) covers the whole surface.
        GLES20.glViewport((int) x, (int) y, (int) (width - x), (int) (height - y));
        // Clearing the flag makes hasPendingDraw apply the viewport only once per setSize.
        rendering = false;
    }

    private void updateTexCoords() {
        // Coordinates are rebuilt again only after setVideoSize or an overlay removal sets the
        // flag, also while this rebuild runs.
        needsUpdate.set(false);
        // Center the video on the axis that does not fill the screen
        if (widthAspect == 1f) {
            leftTop.x = minU;
            // For heightAspect 3.16 (a 1280x720 video on a 1080x1920 screen) this gives -1.08, so
            // t runs from -1.08 to 2.08 and the video's 0..1 range lands in the middle third of
            // the quad.
            leftTop.y = 0.5f - heightAspect / 2;
            if (heightAspect < 1.0f) {
                if (leftTop.y < minV) leftTop.y = minV;
            } else {
                // For spans of 1 or more this equals 0.5 - heightAspect / 2, written relative to
                // minV.
                leftTop.y = minV - (heightAspect - 1.0f) / 2;
            }
            if (heightAspect < 1.0f) {
                if (leftTop.y + heightAspect > 1.0f) leftTop.y = 1.0f - heightAspect;
            } else {
                if (leftTop.y + heightAspect > heightAspect) leftTop.y = minV;
            }
        } else if (heightAspect == 1f) {
            // In the mirrored case, a 720x1280 video on a 1920x1080 screen gives widthAspect 3.16
            // and leftTop.x -1.08, which centers the video horizontally.
            leftTop.x = 0.5f - widthAspect / 2;
            leftTop.y = minV;
            if (widthAspect < 1.0f) {
                if (leftTop.x < minU) leftTop.x = minU;
            } else {
                leftTop.x = minU - (widthAspect - 1.0f) / 2;
            }
            if (widthAspect < 1.0f) {
                if (leftTop.x + widthAspect > 1.0f) leftTop.x = 1.0f - widthAspect;
            } else {
                if (leftTop.x + widthAspect > widthAspect) leftTop.x = minU;
            }
        }

        // The s and t of vertex n sit at 4n and 4n+1, and vertex 0 (top-left) gets the largest t.
        texCoords[0] = leftTop.x;
        texCoords[1] = leftTop.y + heightAspect;

        texCoords[4] = leftTop.x;
        texCoords[5] = leftTop.y;

        texCoords[8] = leftTop.x + widthAspect;
        texCoords[9] = leftTop.y;

        texCoords[12] = leftTop.x + widthAspect;
        texCoords[13] = leftTop.y + heightAspect;

        Log.d(TAG, " changeBuffer leftTop.x = " + leftTop.x + " leftTop. = " + leftTop.y + " widthAspect=" + widthAspect + " heightAspect=" + heightAspect);
        Log.d(TAG, " changeBuffer leftTop.x = " + texCoords[0] + " leftTop.y = " + texCoords[1]);
        Log.d(TAG, " changeBuffer leftBottom.x = " + texCoords[4] + " leftBottom.y = " + texCoords[5]);
        Log.d(TAG, " changeBuffer rightBottom.x = " + texCoords[8] + " rightBottom.y = " + texCoords[9]);
        Log.d(TAG, " changeBuffer rightTop.x = " + texCoords[12] + " rightTop.y = " + texCoords[13]);

        // GLES20 client-side arrays must be direct buffers in native byte order, and a new one
        // replaces texCoordBuffer on every rebuild.
        ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
        bb.order(ByteOrder.nativeOrder());
        texCoordBuffer = bb.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    private void checkGlError(String op) {
        int error;
        // glGetError returns one recorded flag per call, so the loop drains all of them, and
        // errors are only logged.
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    private LogoOverlay createOverlay(Bitmap bitmap, PointF position, PointF size) {
        return new LogoOverlay(bitmap, position, size.x, size.y);
    }

    private void bindTextures() {
        for (int i = 0; i < textureIds.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            // Unit 0 takes the external OES target the SurfaceTexture writes to, and unit 1 takes
            // the 2D target for overlay bitmaps.
            int textureTarget = i == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(textureTarget, textureIds[i]);
            checkGlError("Texture bind:" + i);
            // Set filtering
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // External OES textures support only clamp-to-edge wrapping, and the logo texture gets
            // the same setting.
            GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }
    }

    private void createProgram() {
        // Passes positions through unchanged and multiplies each 4-component texture coordinate by
        // the SurfaceTexture transform.
        final String vertexShader = "attribute vec4 vPosition;"
                + "attribute vec4 vTexCoordinate;"
                + "uniform mat4 textureTransform;"
                + "varying vec2 v_TexCoordinate;"
                + "uniform bool drawLogo;"
                + "void main() {"
                + "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;"
                + "   gl_Position = vPosition;"
                + "}";
        int vertShaderHandle = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vertShaderHandle, vertexShader);
        GLES20.glCompileShader(vertShaderHandle);
        checkGlError("Vertex shader compile");

        // Has two modes chosen by drawLogo: overlays keep only texels with alpha above 0.5, with
        // that alpha lowered by 0.5, and video texels outside the 0..upperLimit and
        // 0..horizontalLimit window turn black, which fills the bands left by the fitted
        // coordinates.
        final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
                + "precision highp float; \n"
                + "uniform samplerExternalOES texture; \n"
                + "uniform sampler2D logo_texture; \n"
                + "varying vec2 v_TexCoordinate; \n"
                + "uniform float upperLimit; \n"
                + "uniform float horizontalLimit; \n"
                + "uniform bool drawLogo; \n"
                + "void main () { \n"
                + "    vec4 color;\n"
                + "    if(drawLogo)\n"
                + "    {\n"
                + "        vec4 color1 = texture2D(logo_texture, v_TexCoordinate);\n"
                + "        if(color1.a > 0.5){\n"
                + "            color = vec4(color1.xyz, color1.a - 0.5);\n"
                + "        } else{\n"
                + "            color = vec4(0,0,0,0);\n"
                + "        }\n"
                + "    }\n"
                + "    else {\n"
                + "        if((v_TexCoordinate.y <= 0.0000001) || (v_TexCoordinate.y > upperLimit) || (v_TexCoordinate.x < 0.0000001) || (v_TexCoordinate.x > horizontalLimit)){\n"
                + "            color = vec4(0,0,0,1);\n"
                + "        } else {\n"
                + "            color = texture2D(texture, v_TexCoordinate);\n"
                + "        }\n"
                + "    }\n"
                + "    gl_FragColor = color;\n"
                + "}";
        int fragShaderHandle = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(fragShaderHandle, fragmentShader);
        GLES20.glCompileShader(fragShaderHandle);
        checkGlError("Pixel shader compile");

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertShaderHandle);
        GLES20.glAttachShader(program, fragShaderHandle);
        GLES20.glLinkProgram(program);
        checkGlError("Shader program compile");
        // Shaders attached to a program are only flagged for deletion here and are freed along
        // with the program.
        GLES20.glDeleteShader(vertShaderHandle);
        GLES20.glDeleteShader(fragShaderHandle);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure is only logged, and initRenderer carries on with the same program handle.
        if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(program);
            Log.e("SurfaceTest", "Error while linking program:\n" + error);
        }
    }

    private void setupTexture() {
        // Texture coordinates are built first so texCoordBuffer exists before the first draw.
        updateTexCoords();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        checkGlError("Texture generate");
        // The SurfaceTexture streams into textureIds[0], and with this renderer as its listener
        // each new frame reaches onFrameAvailable.
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        Log.d(TAG, "setupTexture: texture: " + surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    private void setupBuffers() {
        // Two bytes per short and four per float, in native order for GL.
        ByteBuffer dlb = ByteBuffer.allocateDirect(INDICES.length * 2);
        dlb.order(ByteOrder.nativeOrder());
        indexBuffer = dlb.asShortBuffer();
        indexBuffer.put(INDICES);
        indexBuffer.position(0);

        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * 4);
        bb.order(ByteOrder.nativeOrder());
        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Setting rendering makes the next hasPendingDraw reset the viewport, and setVideoSize
        // reruns with the stored video size so the aspects follow the new surface size.
        rendering = true;
        setVideoSize(outputWidth, outputHeight);
    }

    @Override
    protected void onRelease() {
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
    }

    @Override
    protected void drawFrame(long timestamp) {
    }

    @Override
    public void renderFrame() {
        // Re-arms the one-shot notification so the next available frame calls frameCallback again.
        awaitingFirstFrame = true;
    }

    @SuppressLint("DefaultLocale")
    public void setVideoSize(int videoWidth, int videoHeight) {
        Logger.log(TAG, String.format("setVideoSize: videoWidth: %d. videoHeight: %d", videoWidth, videoHeight));
        Logger.log(TAG, String.format("setVideoSize: width: %d. height: %d", width, height));
        // The stored size is what setSize feeds back in and what hasPendingDraw checks for zero
        // before drawing.
        this.outputWidth = videoWidth;
        this.outputHeight = videoHeight;

        float screenAspect = width / ((float) height);
        float videoAspect = videoWidth / ((float) videoHeight);

        // heightDelta is the scale that fits the video to the screen width, and widthDelta the
        // scale that fits it to the screen height.
        float heightDelta = width / ((float) videoWidth);
        float widthDelta = height / ((float) videoHeight);

        // Float division by a zero size gives Infinity or NaN without throwing, and this guard
        // keeps the previous aspects in that case.
        if (videoWidth != 0 && videoHeight != 0) {
            // A video narrower than the screen gets widthAspect = screenAspect / videoAspect,
            // otherwise heightAspect = videoAspect / screenAspect, and with positive sizes either
            // is at least 1; for 1280x720 on 1080x1920, heightAspect = (1920/720) / (1080/1280) =
            // 3.16.
            if (videoAspect < screenAspect) {
                Logger.log(TAG, "Video aspect: " + videoAspect + " screenAspect" + screenAspect);
                widthAspect = heightDelta / widthDelta;
                heightAspect = 1.0f;
            } else {
                widthAspect = 1.0f;
                heightAspect = widthDelta / heightDelta;
            }
        }

        // Set even when the guard skipped, so the next draw still rebuilds coordinates from the
        // current aspects.
        needsUpdate.set(true);
    }

    @Override
    public void setReleaseListener(OnReleaseListener mapRenderListener) {
        this.frameCallback = mapRenderListener;
    }

    @Override
    public void setRotationMatrix(double[] rotationVec, boolean first) {
    }

    @Override
    public void setZoom(double zoom) {
        setCameraPosition(zoom, width / 2, height / 2);
    }

    @Override
    public void moveTo(double lon, double lat) {

    }

    @Override
    public void setCameraPosition(double zoom, float x, float y) {

    }

    @Override
    public void setAngles(double angleXDiff, double angleYDiff) {

    }

    @Override
    protected void releaseResources() {
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteProgram(program);
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture.setOnFrameAvailableListener(null);
        }
    }

    @Override
    public synchronized int addLogoOverlay(Bitmap bitmap, PointF position, PointF size) {
        // Only size is checked because createOverlay reads its x and y, while bitmap and position
        // go to LogoOverlay as given.
        Preconditions.checkNotNull(size, "size");
        LogoOverlay overlay = createOverlay(bitmap, position, size);
        // The id is the overlay's hash code, and putting an overlay under an id that already
        // exists replaces the earlier entry.
        int id = overlay.hashCode();
        this.overlays.put(id, overlay);

        Log.d(TAG, "displayLogo: Add overlay at position:" + position + " with size:" + size + " and id:" + id);

        return id;
    }

    @Override
    protected boolean hasPendingDraw() {
        // After setSize the viewport is reset once, and the buffers are swapped unless both a new
        // frame and a coordinate update are pending.
        if (rendering) {
            adjustViewport(0, 0, width, height);
            if (!stopped || !needsUpdate.get()) {
                windowSurface.swapBuffers();
            }
        }
        synchronized (this) {
            // Precedence groups this as (no coordinate update and no new frame) or an unknown
            // video size, and either case returns false without drawing.
            if (!needsUpdate.get() && !stopped || outputHeight == 0 || outputWidth == 0) {
                return false;
            }
            // Latching and clearing stopped under the same lock onFrameAvailable takes means a
            // frame signalled meanwhile sets the flag after this clear and is not lost.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            stopped = false;
        }
        GLES20.glUseProgram(program);

        // Uniform and attribute locations are looked up by name on every draw.
        int textureUniformHandle = GLES20.glGetUniformLocation(program, "texture");
        int textureCoordinateHandle = GLES20.glGetAttribLocation(program, "vTexCoordinate");
        int positionHandle = GLES20.glGetAttribLocation(program, "vPosition");
        int textureTransformHandle = GLES20.glGetUniformLocation(program, "textureTransform");
        int logoTextureUniformHandle = GLES20.glGetUniformLocation(program, "logo_texture");
        int drawLogo = GLES20.glGetUniformLocation(program, "drawLogo");
        int upperLimitHandle = GLES20.glGetUniformLocation(program, "upperLimit");
        int horizontalLimitHandle = GLES20.glGetUniformLocation(program, "horizontalLimit");

        // The video is drawn first in video mode, and each overlay draw below switches drawLogo to
        // 1.
        GLES20.glUniform1i(drawLogo, 0);
        GLES20.glUniform1f(upperLimitHandle, upperLimit);
        GLES20.glUniform1f(horizontalLimitHandle, maxU);
        bindTextures();

        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, vertexBuffer);

        // Blending lets overlay texels with lowered alpha mix over the video.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The sampler named texture reads unit 0 (video) and logo_texture reads unit 1 (overlay).
        GLES20.glUniform1i(textureUniformHandle, 0);
        GLES20.glUniform1i(logoTextureUniformHandle, 1);

        // Coordinates are rebuilt here on the drawing path after setVideoSize or an overlay
        // removal raised the flag.
        if (needsUpdate.get())
            updateTexCoords();
        GLES20.glEnableVertexAttribArray(textureCoordinateHandle);
        // Four components with stride 0 match the s, t, 0, 1 layout of texCoords.
        GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(textureTransformHandle, 1, false, transformMatrix, 0);

        GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        // Each overlay's bitmap is uploaded into the unit-1 texture and drawn with its own
        // geometry, reusing the index buffer, and drawLogo stays 1 until the next frame resets it.
        for (LogoOverlay item : this.overlays.values()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, item.bitmap, 0);
            GLES20.glVertexAttribPointer(positionHandle, 3, GLES20.GL_FLOAT, false, 12, item.vertexBuffer);
            GLES20.glVertexAttribPointer(textureCoordinateHandle, 4, GLES20.GL_FLOAT, false, 0, item.texCoordBuffer);
            GLES20.glUniform1i(drawLogo, 1);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
        return true;
    }

    @Override
    public double getAspectRatio() {
        return 1;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Uses the same lock as the latch in hasPendingDraw, and stopped set here means a new
        // frame is waiting.
        synchronized (this) {
            stopped = true;
        }
        // Notifies frameCallback through onRelease once per arming by the constructor or
        // renderFrame.
        if (awaitingFirstFrame) {
            awaitingFirstFrame = false;
            if (frameCallback != null) {
                frameCallback.onRelease();
            }
        }
    }

    @Override
    public synchronized void setZoom(int id) {
        // Overlays are removed by the id addLogoOverlay returned, and an unknown id is only
        // logged.
        if (this.overlays.containsKey(id)) {
            this.overlays.remove(id);

            // Forces a redraw without waiting for a new video frame, so the removed logo
            // disappears.
            needsUpdate.set(true);

            Log.d(TAG, "hideLogo:  overlay with id:" + id + " was removed");
        } else {
            Log.d(TAG, "hideLogo:  There is no overlay with id: " + id);
        }
    }

    @Override
    protected void initRenderer() {
        // Sets up the geometry, the video SurfaceTexture and the shader program in that order, and
        // setupTexture and createProgram issue GL calls, so a GL context must be current.
        setupBuffers();
        setupTexture();
        createProgram();
    }
}
