/*
 * Shows a pannable, zoomable window of a video on a full-screen quad with OpenGL ES 2.0, drawing
 * optional bitmap logos on top. Video frames arrive through a SurfaceTexture built on an external
 * OES texture. The visible window is kept as offset, viewWidth and viewHeight in texture space.
 * setVideoSize, setCameraPosition, shiftOffset and orientation updates change that window and set
 * dirty, and hasPendingDraw rebuilds the texture coordinates before drawing. Device orientation
 * reaches setRotationMatrix, which hands an OrientationTracker over as pendingTask; its run
 * smooths the matrix, turns it into angles and converts angle changes into shiftOffset calls.
 * initRenderer must run on the GL thread before any draw.
 */
package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import egl.Releasable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

class VideoRenderer extends GlRenderer implements PanoramaController {
    public static final String TAG = "x";
    /**
     * Corner order follows POSITIONS (top-left, bottom-left, bottom-right, top-right). The same
     * indices draw the video quad and every logo.
     */
    private static short[] INDICES = {0, 1, 2, 0, 2, 3}; //for the triangle tiles(2)
    private static float defaultScale = 1.0f;
    /**
     * Clip-space corners with z = 0, read as 3 floats per vertex with a 12-byte stride.
     */
    private static final float POSITIONS[] = {
        -1.0f, 1.0f, 0.0f,
        -1.0f, -1.0f, 0.0f,
        1.0f, -1.0f, 0.0f,
        1.0f, 1.0f, 0.0f,
    }; //vertexes

    private int program;
    private float frameAspect;
    private FloatBuffer positionBuffer;
    private ShortBuffer indexBuffer;
    private SurfaceTexture surfaceTexture;
    private Releasable releasable;
    /**
     * For videos shorter than this, setVideoSize sets maxZoom = 800 / videoHeight. For example, a
     * height of 400 gives maxZoom 2, so setCameraPosition allows a scale up to 4 * 2 = 8.
     */
    private final int MAX_VIDEO_HEIGHT = 800;
    private final float MAX_SCALE = (float) 1;
    private final float MIN_OFFSET_X = (float) 0;
    private final float MIN_OFFSET_Y = (float) 0;
    private double touchX;
    private double lastY;
    /**
     * Keyed by each overlay's hashCode, which is returned as its id. Iterating this concurrent map
     * in hasPendingDraw does not throw while the synchronized add and remove methods change it.
     */
    private final Map<Integer, LogoOverlay> overlays = new ConcurrentHashMap<>();
    private final List<Point> touchPoints = new ArrayList<>();

    // Smoothed rotation parameters
    private double[] smoothedMatrix = new double[9];
    /**
     * Upper bound for offset.y + viewHeight when the window is taller than the frame. setVideoSize
     * sets it to heightAspect / widthAspect.
     */
    private double maxViewportY = 1;

    /**
     * Four vertices of (s, t, r, q). Only s and t are rewritten by updateVertices; r = 0 and q = 1
     * stay fixed, so the translation part of textureTransform still applies.
     */
    private float[] quadCoords = { 0f, 1f,
            0f, 1f,
            0f, 0f,
            0f, 1f,
            0.5f, 0f,
            0f, 1f,
            0.5f, 1f,
            0f, 1f }; //texture coords
    private FloatBuffer texCoordBuffer;
    private int[] textureIds = new int[2];
    /**
     * Lower-left corner of the visible window in texture space. viewWidth and viewHeight give its
     * size.
     */
    private PointF offset = new PointF(0.5f,0.5f);
    private float viewWidth = 0.5f;
    private float viewHeight = 0.5f;
    /**
     * Set by every window change and every overlay removal. hasPendingDraw then latches an image
     * and updateVertices clears the flag.
     */
    private AtomicBoolean dirty = new AtomicBoolean(false);
    /**
     * Equals frameAspect / viewHeight after a zoom. shiftOffset divides by it, so a pan moves the
     * same screen distance at any zoom.
     */
    private double scale = 1.0;
    /**
     * While this or lastPitch is NaN, the delta compared against π/6 is NaN. The comparison is
     * then false, so the first valid sample only records the angles.
     */
    private double lastYaw = Double.NaN;
    private double lastPitch = Double.NaN;
    /**
     * Rearmed by renderFrame. The next onFrameAvailable clears it and calls readyListener once.
     */
    private boolean firstFrame = true;
    private boolean resetPending;
    private OnReleaseListener readyListener;

    private double[] referenceVector = {0, 0, 1}; // used for reference in calculating rotation

    private OrientationTracker orientationTracker = new OrientationTracker();
    private FrameDispatcher observers = new FrameDispatcher();
    /**
     * The fragment shader paints black where t is above this value or below 1e-7. These are the
     * bands outside the frame when the window is taller than the video.
     */
    private float upperLimit = 0.999999f;
    private float maxZoom = 1;
    /**
     * Column-major 4x4 matrix from the SurfaceTexture, refreshed after each updateTexImage.
     */
    private float[] transformMatrix = new float[16];

    /**
     * Passes the texture and size to GlRenderer. readyListener is notified on the first available
     * frame.
     */
    VideoRenderer(SurfaceTexture texture, int width, int height, OnReleaseListener readyListener) {
        super(texture, width, height);
        this.readyListener = readyListener;
        observers.setCallback(new FrameDispatcher.Callback2() {

        });
    }

    /**
     * Resizes the viewport to the full surface and clears rendering, so this runs once after each
     * setSize.
     */
    private void adjustViewport() {
        Log.d(TAG, "adjustViewport: ");
        GLES20.glViewport(0, 0, width, height);
        rendering = false;
    }

    /**
     * Clears dirty first, so a change made during the rebuild sets it again for the next draw.
     * Lower bounds are applied before upper bounds, so the upper bounds win when both apply.
     */
    private void updateVertices() {
        dirty.set(false);
        if (offset.x < 0)
            offset.x = 0;
        if (viewHeight < 1) {
            if((offset.y) < 0)
                offset.y = 0;
        } else {
            // A window taller than the frame is centred. For example, viewHeight 1.5 gives
            // offset.y = -0.25, leaving 0.25 of black band above and below.
            offset.y = 0 - (viewHeight - 1)/2;
        }
        if((offset.x + viewWidth) > 1)
            offset.x = 1 - viewWidth;
        if (viewHeight < 1) {
            if ((offset.y + viewHeight) > 1)
                offset.y = 1 - viewHeight;
        } else {
            if ((offset.y + viewHeight) > maxViewportY)
                offset.y = (float) maxViewportY - viewHeight;
        }
        // Writes the window corners in the same vertex order as POSITIONS, with t running upward
        // from offset.y.
        quadCoords[0] = offset.x;
        quadCoords[1] = offset.y + viewHeight;
        quadCoords[4] = offset.x;
        quadCoords[5] = offset.y;
        quadCoords[8] = offset.x + viewWidth;
        quadCoords[9] = offset.y;
        quadCoords[12] = offset.x + viewWidth;
        quadCoords[13] = offset.y + viewHeight;
        // A new native-order direct buffer is built on each call, which is the form
        // glVertexAttribPointer reads.
        ByteBuffer texCoordBB = ByteBuffer.allocateDirect(quadCoords.length * 4);
        texCoordBB.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoordBB.asFloatBuffer();
        texCoordBuffer.put(quadCoords);
        texCoordBuffer.position(0);
    }

    /**
     * Sets rendering so the next hasPendingDraw resets the viewport. It then refits the window to
     * the new surface using the current video size.
     */
    @Override
    public void setSize(final int width, final int height) {
        super.setSize(width, height);
        rendering = true;
        setVideoSize(outputWidth, outputHeight);
    }

    @Override
    protected void onRelease() {
        // Clearing the reference makes later calls do nothing.
        if (releasable != null) {
            releasable.release();
            releasable = null;
        }
    }

    /**
     * Only rearms the ready notification; drawing happens in hasPendingDraw.
     */
    @Override
    public void renderFrame() {
        firstFrame = true;
    }

    /**
     * glGetError returns one flag per call, so the loop drains every pending error.
     */
    private void checkGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    private LogoOverlay createLogoOverlay(Bitmap bitmap, PointF position, PointF size) {
        return new LogoOverlay(bitmap, position, size.x, size.y);
    }

    /**
     * Converts a delta into texture units. For example, offsetX = 100 with scale 2 and outputWidth
     * 1000 gives 0.05, halved while drawRequested is set. Y is subtracted because t grows upward.
     * Clamping is left to updateVertices.
     */
    public void shiftOffset(double offsetX, double offsetY) {
        float shiftedX = (float) (offsetX / scale) / outputWidth;
        float shiftedY = (float) (offsetY / scale) / outputHeight;
        if (drawRequested) {
            shiftedX /= 2;
            shiftedY /= 2;
        }
        offset.offset(shiftedX, -shiftedY);
        dirty.set(true);
    }

    /**
     * Fits the frame width to the surface. For example, a 1080x1920 surface with a 1920x1080 video
     * gives widthAspect 0.5625 and heightAspect 1.778, so viewHeight ≈ 3.16. The offset.y computed
     * here is clamped to 0, then updateVertices centres it at ≈ -1.08. A height of 800 or more
     * resets maxZoom and scale to 1.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        Logger.log(TAG, String.format("setVideoSize: videoWidth: %d. videoHeight: %d", videoWidth, videoHeight));
        Logger.log(TAG, String.format("setVideoSize: width: %d. height: %d", width, height));
        if ((videoHeight < MAX_VIDEO_HEIGHT)&&(videoHeight > 0)) {
            maxZoom = MAX_VIDEO_HEIGHT /(float) videoHeight;
        } else {
            maxZoom = 1;
            scale = 1;
        }
        outputWidth = videoWidth;
        outputHeight = videoHeight;
        float widthAspect = (float) width / (float) videoWidth;
        float heightAspect = (float) height / (float) videoHeight;
        frameAspect = heightAspect;
        maxViewportY = heightAspect / widthAspect;
        viewHeight = heightAspect/widthAspect;
        viewWidth = 1f;
        Logger.log(TAG, String.format("setVideoSize: widthAspect: %.2f. heightAspect: %.2f", viewWidth, viewHeight));

        // Written as !(>=) so that a NaN offset also falls back to the minimum.
        float offsetX = 0.5f - viewWidth/2;
        if (!(offsetX >= MIN_OFFSET_X))
            offsetX = MIN_OFFSET_X;
        float offsetY = 0.5f - viewHeight/2;
        if (!(offsetY >= MIN_OFFSET_Y))
            offsetY = MIN_OFFSET_Y;
        offset = new PointF(offsetX, offsetY);
        dirty.set(true);
    }

    /**
     * Its fields are volatile because setRotationMatrix writes them and run reads them on the
     * render side.
     */
    class OrientationTracker implements Runnable {
        volatile boolean pendingReset;
        volatile double[] latestOrientation;

        @Override
        public void run() {
            // The flag is copied and not cleared, so the angles are rebased on every run while
            // callers keep passing true.
            if (pendingReset) {
                resetPending = true;
            }

            // Apply smoothing to rotation matrix
            double[] smoothed = smooth(latestOrientation);

            // Rotate the reference vector by the inverse of the orientation matrix
            smoothed = MatrixMath.multiplyVector(MatrixMath.invert(new double[][]{
                    new double[] { smoothed[0], smoothed[3], smoothed[6] },
                    new double[] { smoothed[1], smoothed[4], smoothed[7] },
                    new double[] { smoothed[2], smoothed[5], smoothed[8] },
            }), referenceVector);

            // Spherical angles of the rotated vector
            double phi = Math.acos(smoothed[2]);
            // The nested array is the transpose of the row-major input before inversion. phi =
            // acos(z) lies in [0, π] and theta in (-π, π]. acos yields NaN when the smoothed z
            // exceeds 1 in magnitude.
            double theta = Math.atan2(smoothed[0], -smoothed[1]);

            // If we want to reset the rotation, reset to these coordinates
            if (resetPending && !Double.isNaN(theta) && !Double.isNaN(phi)) {
                lastYaw = theta;
                lastPitch = phi;
                resetPending = false;
                return;
            }
            // Only update when both angles are valid
            if (!Double.isNaN(theta) && !Double.isNaN(phi)) {
                double deltaTheta = lastYaw - theta;
                double deltaPhi = lastPitch - phi;

                // Jumps of π/6 or more are ignored; for example, theta wrapping from π to -π
                // differs by about 2π. The last angles are still updated, so tracking resumes from
                // the new value.
                if (Math.abs(deltaTheta) < Math.PI / 6 && Math.abs(deltaPhi) < Math.PI / 6) {
                    // shiftOffset divides scale and output size back out, leaving deltaTheta / π
                    // across and 2 · deltaPhi / π vertically. For example, a yaw change of π/12
                    // moves the window 1/12 of the texture width, halved while drawRequested is
                    // set.
                    double dx = deltaTheta * outputWidth / Math.PI * scale;
                    double dy = deltaPhi * outputHeight / Math.PI * scale * 2;
                    shiftOffset(dx, dy);
                }
                lastYaw = theta;
                lastPitch = phi;
            }
        }
    }

    /**
     * Unit 0 holds the external OES video texture and unit 1 holds the 2D logo texture. Both use
     * linear filtering and clamp-to-edge.
     */
    private void bindTextures() {
        for (int i = 0; i < textureIds.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            int target = i == 0 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
            GLES20.glBindTexture(target, textureIds[i]);
            checkGlError("Texture bind:" + i);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }
    }

    /**
     * In logo mode, texels with alpha above 0.5 are kept with alpha reduced by 0.5 (alpha 1.0
     * blends at 0.5), and the rest are fully transparent. In video mode, t outside (1e-7,
     * upperLimit) is black.
     */
    private void createShaders() {
        String VERTEX_SHADER_V = "" +
                "attribute vec4 vPosition;" +
                "attribute vec4 vTexCoordinate;" +
                "uniform mat4 textureTransform;" +
                "varying vec2 v_TexCoordinate;" +
                "uniform bool drawLogo;" +
                "void main() {" +
                "   v_TexCoordinate = (textureTransform * vTexCoordinate).xy;" +
                "   gl_Position = vPosition;" +
                "}";

        int vs = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        GLES20.glShaderSource(vs, VERTEX_SHADER_V);
        GLES20.glCompileShader(vs);
        checkGlError("Vertex shader compile");

        String shTest = "" +
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision highp float; \n" +
                "uniform samplerExternalOES texture; \n" +
                "uniform sampler2D logo_texture; \n" +
                "varying vec2 v_TexCoordinate; \n" +
                "uniform float upperLimit; \n" +
                "uniform bool drawLogo; \n" +
                "void main () { \n" +
                "    vec4 color;\n" +
                "    if(drawLogo)\n" +
                "    {\n" +
                "        vec4 color1 = texture2D(logo_texture, v_TexCoordinate);\n" +
                "        if(color1.a > 0.5){\n" +
                "            color = vec4(color1.xyz, color1.a - 0.5);\n" +
                "        } else{\n" +
                "            color = vec4(0,0,0,0);\n" +
                "        }\n" +
                "    }\n" +
                "    else {\n" +
                "        if((v_TexCoordinate.y < 0.0000001) || (v_TexCoordinate.y > upperLimit)){\n" +
                "            color = vec4(0,0,0,1);\n" +
                "        } else {\n" +
                "            color = texture2D(texture, v_TexCoordinate);\n" +
                "        }\n" +
                "    }\n" +
                "    gl_FragColor = color;\n" +
                "}";
        int ps = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        GLES20.glShaderSource(ps, shTest);
        GLES20.glCompileShader(ps);
        checkGlError("Pixel shader compile");
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, ps);
        GLES20.glLinkProgram(program);
        checkGlError("Shader program compile");
        // Shaders can be deleted after linking; they are freed when the program is deleted.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(ps);

        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // A link failure is only logged; program keeps the failed id.
        if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(program);
            Log.e("SurfaceTest", "Error while linking program:\n" + error);
        }
    }

    /**
     * Exponential average with weights 0.8 and 0.2. Feeding the same matrix n times from zero
     * gives (1 - 0.8^n) times the matrix, for example 0.672 after 5 samples. Returns the shared
     * array itself, which the next call overwrites. Needs at least 9 input values.
     */
    private double[] smooth(double[] toSmooth) {
        final double oldRatio = 0.8;
        final double newRatio = 1 - oldRatio;
        for (int i = 0; i < smoothedMatrix.length; i++) {
            smoothedMatrix[i] = smoothedMatrix[i] * oldRatio + toSmooth[i] * newRatio;
        }
        return smoothedMatrix;
    }

    /**
     * Needs a current GL context. The first generated name backs the SurfaceTexture, and new
     * frames then call onFrameAvailable on this renderer.
     */
    private void setupTexture() {
        updateVertices();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        checkGlError("Texture generate");
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        Log.d(TAG, "setupTexture: texture: " + surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Shorts take 2 bytes and floats 4. The position is reset to 0 so GL reads from the start.
     */
    private void setupBuffers() {
        ByteBuffer indB = ByteBuffer.allocateDirect(INDICES.length * 2);
        indB.order(ByteOrder.nativeOrder());
        indexBuffer = indB.asShortBuffer();
        indexBuffer.put(INDICES);
        indexBuffer.position(0);
        ByteBuffer bb = ByteBuffer.allocateDirect(POSITIONS.length * 4);
        bb.order(ByteOrder.nativeOrder());
        positionBuffer = bb.asFloatBuffer();
        positionBuffer.put(POSITIONS);
        positionBuffer.position(0);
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
        Preconditions.checkNotNull(size, "size");
        LogoOverlay overlay = createLogoOverlay(bitmap, position, size);
        int hashCode = overlay.hashCode();
        overlays.put(hashCode, overlay);
        Log.d(TAG, "displayLogo: Add overlay at position:" + position + " with size:" + size + " and id:" + hashCode);
        return hashCode;
    }

    @Override
    protected boolean hasPendingDraw() {
        if (rendering) {
            adjustViewport();
            // Swaps the previous buffer unless a frame and a window change are both pending.
            if (!stopped || !dirty.get()) {
                windowSurface.swapBuffers();
            }
        }
        // Shares the lock with onFrameAvailable. Clearing stopped after latching pairs each frame
        // signal with one updateTexImage.
        synchronized (this) {
            if (dirty.get() || stopped) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                stopped = false;
            } else
                return false;
        }
        GLES20.glUseProgram(program);
        // Looked up by name on every draw; a name absent from the program yields -1.
        int texSlot = GLES20.glGetUniformLocation(program, "texture");
        int texCoordSlot = GLES20.glGetAttribLocation(program, "vTexCoordinate");
        int posSlot = GLES20.glGetAttribLocation(program, "vPosition");
        int transformSlot = GLES20.glGetUniformLocation(program, "textureTransform");
        int logoTextureSlot = GLES20.glGetUniformLocation(program, "logo_texture");
        int drawLogoSlot = GLES20.glGetUniformLocation(program, "drawLogo");
        int upperLimitSlot = GLES20.glGetUniformLocation(program, "upperLimit");

        GLES20.glUniform1i(drawLogoSlot, 0);
        GLES20.glUniform1f(upperLimitSlot, upperLimit);
        bindTextures();
        GLES20.glEnableVertexAttribArray(posSlot);
        GLES20.glVertexAttribPointer(posSlot, 3, GLES20.GL_FLOAT, false, 3 * 4, positionBuffer);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(texSlot, 0);
        GLES20.glUniform1i(logoTextureSlot, 1);
        // Coordinates are rebuilt only when a window change is pending, including one made since
        // the latch above.
        if (dirty.get()) {
            updateVertices();
        }
        GLES20.glEnableVertexAttribArray(texCoordSlot);
        // Four floats per vertex, tightly packed since the stride is 0.
        GLES20.glVertexAttribPointer(texCoordSlot, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(transformSlot, 1, false, transformMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, VideoRenderer.INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Each overlay's bitmap is re-uploaded into the texture on unit 1 on every draw. The
        // attribute pointers switch to the overlay's own buffers while the index buffer is shared.
        for (LogoOverlay logo: overlays.values()) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            int target = GLES20.GL_TEXTURE_2D;
            GLUtils.texImage2D(target, 0, logo.bitmap, 0);
            GLES20.glVertexAttribPointer(posSlot, 3, GLES20.GL_FLOAT, false, 3 * 4, logo.vertexBuffer);
            GLES20.glVertexAttribPointer(texCoordSlot, 4, GLES20.GL_FLOAT, false, 0, logo.texCoordBuffer);
            GLES20.glUniform1i(drawLogoSlot, 1);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, VideoRenderer.INDICES.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }

        GLES20.glDisableVertexAttribArray(posSlot);
        GLES20.glDisableVertexAttribArray(texCoordSlot);

        return true;
    }

    @Override
    public double getAspectRatio() {
        return scale;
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
        synchronized (this) {
            stopped = true;
        }
        if (firstFrame) {
            firstFrame = false;
            if (readyListener != null) {
                readyListener.onRelease();
            }
        }
    }

    @Override
    public void setReleaseListener(OnReleaseListener releaseListener) {
        readyListener = releaseListener;
    }

    @Override
    public void setCameraPosition(double zoom, float posX, float posY) {
        if ((scale * zoom) > (4 * maxZoom))
            return;
        if ((scale * zoom) < 0.001)
            return;
        float newViewHeight = (float) (viewHeight / zoom);
        // Computed before the clamps. For example, frameAspect 1.778, viewHeight 3.16 and zoom 2
        // give newViewHeight 1.58 and scale 1.125.
        scale = frameAspect / newViewHeight;
        float newViewWidth = (float) (viewWidth / zoom);
        // Each clamp branch stores its limit, sets dirty and returns before the pivot shift,
        // leaving offset unchanged.
        if (newViewWidth > 1f) {
            viewWidth = 1f;
            dirty.set(true);
            return;
        }
        if (newViewWidth < 0) {
            viewWidth = 0;
            dirty.set(true);
            return;
        }
        if (newViewHeight < 0) {
            viewHeight = 0;
            dirty.set(true);
            scale = frameAspect / newViewHeight;
            return;
        }
        if (newViewHeight > maxViewportY) {
            viewHeight = (float) maxViewportY;
            viewWidth = 1f;
            dirty.set(true);
            scale = frameAspect / newViewHeight;
            return;
        }
        // Shifts the window so the focus point keeps its place. For example, viewWidth 1, zoom 2
        // and posX = width / 2 give kx 0.5 and shiftLeft 0.25, so the window stays centred. A
        // focus beyond the width falls back to the centre.
        float kx = posX / (float) width;
        if (kx > 1)
            kx = 0.5f;
        float shiftLeft = kx * (viewWidth - newViewWidth);
        float ky = posY / (float) height;
        if (ky > maxViewportY)
            ky = 0.5f;
        // ky is measured from the top while t grows upward, hence 1 - ky.
        float shiftUp = (1 - ky) * (viewHeight - newViewHeight);
        PointF newOffset = new PointF(offset.x + shiftLeft, offset.y + shiftUp);
        offset = newOffset;
        viewWidth = newViewWidth;
        viewHeight = newViewHeight;
        dirty.set(true);
    }

    @Override
    public void moveTo(double posX, double posY) {
        touchX = posX;
        lastY = posY;
    }

    @Override
    public void setAngles(double thetaX, double phiY) {
        shiftOffset(touchX - thetaX, lastY - phiY);
    }

    @Override
    public void setZoom(double finalZoom) {
        setCameraPosition(finalZoom, width / 2, height / 2);
    }

    @Override
    public synchronized void setZoom(int zoom) {
        if (overlays.containsKey(zoom)) {
            overlays.remove(zoom);
            dirty.set(true);
            Log.d(TAG, "hideLogo:  overlay with id:" + zoom + " was removed");
        } else
            Log.d(TAG, "hideLogo:  There is no overlay with id: " + zoom);
    }

    @Override
    protected void initRenderer() {
        setupBuffers();
        setupTexture();
        createShaders();
    }

    @Override
    protected void drawFrame(long timestamp) {

    }

    @Override
    public void setRotationMatrix(double[] rotationMatrix, boolean resetAngles) {
        orientationTracker.pendingReset = resetAngles;
        orientationTracker.latestOrientation = rotationMatrix;

        // Don't schedule an update while the device is nearly flat (|m[8]| close to 1)
        if (rotationMatrix[8] > 0 && rotationMatrix[8] > 0.999f
                || rotationMatrix[8] < 0 && rotationMatrix[8] < -0.999f) {
            return;
        }

        pendingTask = orientationTracker;
    }
}
