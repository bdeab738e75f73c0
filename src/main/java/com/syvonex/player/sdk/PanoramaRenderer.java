/*
 * Shows a movable, zoomable window onto the video frames of a SurfaceTexture by drawing one
 * full-screen quad whose texture coordinates select the visible part, with an optional
 * half-transparent logo quad drawn on top. Pan and zoom calls (panBy, setCameraPosition,
 * setAngles, updateViewSize) edit panOffset and the two view fractions and set dirty.
 * setRotationMatrix stores device orientation in a reused OrientationTask that turns it into pan
 * steps. On the GL thread, onSurfaceCreated builds buffers, textures and shaders, and onDrawFrame
 * calls hasPendingDraw, which rebuilds texture coordinates when dirty and draws only when the view
 * changed or onFrameAvailable flagged a new frame.
 */
package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class PanoramaRenderer extends GlRenderer implements PanoramaController, GLSurfaceView.Renderer {


    /**
     * Magnification that setCameraPosition derives as viewAspect divided by the visible height
     * fraction; panBy divides pixel deltas by it and getAspectRatio returns it.
     */
    private double zoom = 1;
    /**
     * Lower-left corner of the visible window in texture coordinates; updateViewSize replaces this
     * starting value, and updateVertices clamps it before each rebuild.
     */
    private PointF panOffset = new PointF(0.5f, 0.5f);
    public static final String TAG3 = "b";

    private SurfaceTexture surfaceTexture;
    /**
     * Two triangles, (0,1,2) and (0,2,3), covering the four quad corners; the logo pass reuses
     * them.
     */
    private static short drawIndices[] = {0, 1, 2, 0, 2, 3};
    private static float unitScale = 1;
    /**
     * Full clip-space square at z = 0, ordered top-left, bottom-left, bottom-right, top-right to
     * match drawIndices and the texture coordinate slots.
     */
    private static float quadVertices[] = {
            -unitScale, unitScale, 0f, -unitScale, -unitScale, 0f, unitScale, -unitScale, 0f, unitScale, unitScale, 0f};

    private FrameDispatcher frameDispatcher = new FrameDispatcher();

    private int shaderProgram;

    private OnReleaseListener listener;

    private final float defaultScale = 1.0f;
    private final float defaultOffsetX = 0f;
    private final float defaultOffsetY = 0f;

    /**
     * Width and height of the visible window as fractions of the texture; the height may exceed 1,
     * in which case updateVertices centres the window vertically.
     */
    private float viewWidthFraction = 0.5f;
    private float viewHeightFraction = 0.5f;

    private LogoOverlay logo;
    private PointF logoPosition;
    private PointF logoSize;

    private boolean resetPending;
    private final List<Point> points = new ArrayList<>();
    /**
     * Identity matrix passed to the vertex shader as projectionMatrix.
     */
    private float[] projectionMatrix = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    private float[] transformMatrix = new float[16];
    /**
     * Running average of the nine rotation matrix entries kept by smoothMatrix; it starts at
     * Java's default zeros, so the first samples are pulled toward zero.
     */
    private double[] smoothedMatrix = new double[9];
    private float viewAspect;
    /**
     * Upper bound for the visible height fraction, set by updateViewSize to the ratio of the two
     * scale factors.
     */
    private double maxAspect = 1;
    /**
     * Four floats per vertex: updateVertices writes s and t, while the third and fourth stay 0 and
     * 1 so the shader's 4-component multiply applies the texture transform's translation.
     */
    private float texCoords[] = {
            0.0f, 1.0f,
            0.0f, 1.0f,
            0.0f, 0.0f,
            0.0f, 1.0f,
            0.5f, 0.0f,
            0.0f, 1.0f,
            0.5f, 1.0f,
            0.0f, 1.0f,
    };

    private FloatBuffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer positionBuffer;
    private int[] textureIds = new int[2];

    /**
     * Set by pan and zoom changes and cleared by updateVertices; while it is set, hasPendingDraw
     * redraws and rebuilds texture coordinates.
     */
    private AtomicBoolean dirty = new AtomicBoolean(false);

    @Override
    protected void drawFrame(long frame) {
    }

    @Override
    protected void initRenderer() {
        setupBuffers();
        setupTexture();
        compileShaders();
    }

    @Override
    public void start() {
    }

    @Override
    protected void onRelease() {
    }

    /**
     * Applies the base class width and height to the GL viewport and clears rendering, so
     * hasPendingDraw does this once after each setSize.
     */
    private void adjustViewport() {
        Log.d(TAG3, "adjustViewport: ");
        GLES20.glViewport(0, 0, width, height);
        rendering = false;
    }
    /**
     * Clamps panOffset so the window stays inside the texture, then writes its corners into
     * texCoords. Clearing dirty first means a pan that lands during the rebuild sets it again and
     * is picked up on the next frame. Horizontally the offset is kept in 0 to 1 - width, and
     * vertically the same rule holds while the height fraction is below 1.
     */
    @SuppressWarnings("ConstantConditions")
    private void updateVertices() {
        dirty.set(false);
        if (panOffset.x < 0) {
            panOffset.x = 0;
        }
        if (viewHeightFraction < 1) {
            if (panOffset.y < 0) {
                panOffset.y = 0;
            }
        } else {
            // A window taller than the texture is centred: a height fraction of 1.5 gives -0.25,
            // so the window spans -0.25 to 1.25, and the fragment shader outputs transparent
            // wherever the transformed t leaves 0 to 1.
            panOffset.y = 0 - ((viewHeightFraction - 1) / 2);
        }
        if (panOffset.x + viewWidthFraction > 1) {
            panOffset.x = 1 - viewWidthFraction;
        }
        if (viewHeightFraction < 1) {
            if (panOffset.y + viewHeightFraction > 1) {
                panOffset.y = 1 - viewHeightFraction;
            }
        } else {
            // Keeps the window's top edge at or below maxAspect.
            if (panOffset.y + viewHeightFraction > maxAspect) {
                panOffset.y = (float) maxAspect - viewHeightFraction;
            }
        }
        // Slots 0-1, 4-5, 8-9 and 12-13 hold s and t for the top-left, bottom-left, bottom-right
        // and top-right corners, in the order of quadVertices.
        texCoords[0] = panOffset.x;
        texCoords[1] = panOffset.y + viewHeightFraction;

        texCoords[4] = panOffset.x;
        texCoords[5] = panOffset.y;

        texCoords[8] = panOffset.x + viewWidthFraction;
        texCoords[9] = panOffset.y;

        texCoords[12] = panOffset.x + viewWidthFraction;
        texCoords[13] = panOffset.y + viewHeightFraction;
        // Each rebuild creates a fresh direct buffer in native byte order, since GL reads it in
        // place; hasPendingDraw binds texCoordBuffer only after this has run.
        ByteBuffer byteBuf7 = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuf7.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuf7.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }


    /**
     * glGetError returns one queued error per call, so the loop drains and logs them all until
     * GL_NO_ERROR.
     */
    private void checkGlError(String op) {
        int error;
        while((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.e("SurfaceTest", op + ": glError " + GLUtils.getEGLErrorString(error));
        }
    }

    /**
     * Builds a new overlay from a top-left corner and a width and height given as fractions of the
     * window.
     */
    private void setLogo(Bitmap bitmap, PointF topLeft, PointF size) {
        logo = new LogoOverlay(bitmap, topLeft, size.x, size.y);
    }

    /**
     * Texture unit 0 gets the external OES target that SurfaceTexture frames require, and unit 1
     * gets a 2D texture for the logo bitmap. Both use linear filtering and clamp-to-edge wrapping.
     */
    private void bindTextures() {
        for (int i = 0; i < textureIds.length; i++) {

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            int type;
            if (i == 0) {
                type = GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            } else {
                type = GLES20.GL_TEXTURE_2D;
            }
            GLES20.glBindTexture(type, textureIds[i]);
            checkGlError("Texture bind:" + i);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(type, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            checkGlError("Set parameters for texture:" + i);
        }
    }
    /**
     * Builds the single program that both passes use. The vertex shader passes positions through
     * and maps texture coordinates through the SurfaceTexture transform and the projection matrix.
     * The fragment shader outputs transparent when t lies at or beyond the near-0 and near-1
     * limits. Otherwise it samples the video, or, when drawLogo is set, draws the logo at half
     * alpha where the logo pixel is not fully transparent.
     */
    private void compileShaders() {
        int vertexShader = GLES20.glCreateShader(GLES20.GL_VERTEX_SHADER);
        String vertexShaderCode =
                "attribute vec4 vPosition;" +
                        "attribute vec4 vTexCoordinate;" +
                        "uniform mat4 textureTransform;" +
                        "varying vec2 v_TexCoordinate;" +
                        "uniform mat4 projectionMatrix;" +
                        "uniform bool drawLogo;"+
                        "void main() {" +
                        "   v_TexCoordinate = (projectionMatrix * textureTransform * vTexCoordinate).xy;" +
                        "   gl_Position = vPosition;" +
                        "}";
        GLES20.glShaderSource(vertexShader, vertexShaderCode);
        GLES20.glCompileShader(vertexShader);
        checkGlError("Vertex shader compile");
        int pixelShader = GLES20.glCreateShader(GLES20.GL_FRAGMENT_SHADER);
        String pixelShaderCode =
                "#extension GL_OES_EGL_image_external : require\n"+
                        "precision highp float;"+
                        "uniform samplerExternalOES texture;"+
                        "uniform sampler2D logo_texture;"+
                        "varying vec2 v_TexCoordinate;"+
                        "uniform bool drawLogo;"+
                        "void main () {"+
                        "    vec4 color; \n"+
                        "    if((v_TexCoordinate.y < 0.0000001) || (v_TexCoordinate.y > 0.999999)){ \n" +
                        "        color = vec4(0,0,0,0);\n" +
                        "    } else {" +
                        "        if(drawLogo)\n"+
                        "        {\n"+
                        "            vec4 color1 = texture2D(logo_texture, v_TexCoordinate);" +
                        "            if(color1.a > 0.0){\n"+
                        "                color = vec4(color1.xyz, 0.5);\n"+
                        "            } else\n" +
                        "{                color = vec4(0,0,0,0);\n"+
                        "            }\n" +
                        "        }\n"+
                        "        else\n"+
                        "       {\n" +
                        "           color = texture2D(texture, v_TexCoordinate);   \n"+
                        "       }" +
                        "   } \n gl_FragColor = color;\n" +
                        "}";
        GLES20.glShaderSource(pixelShader, pixelShaderCode);
        GLES20.glCompileShader(pixelShader);
        checkGlError("Pixel shader compile");
        shaderProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(shaderProgram, vertexShader);
        GLES20.glAttachShader(shaderProgram, pixelShader);
        GLES20.glLinkProgram(shaderProgram);
        checkGlError("Shader program compile");
        // Deleted shaders stay attached and in use; GL frees them together with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(shaderProgram, GLES20.GL_LINK_STATUS, status, 0);
        // A failed link is only logged, and shaderProgram keeps the handle.
        if (status[0] != GLES20.GL_TRUE) {
            String error = GLES20.glGetProgramInfoLog(shaderProgram);
            Log.e("SurfaceTest", "Error while linking program:\n" + error);
        }
    }

    /**
     * Exponential moving average: each entry keeps 80% of its old value and takes 20% of the new
     * one, so a step from 0 to 1 gives 0.2, then 0.36, then 0.488. Only the first nine entries of
     * the input are read, and the same shared array is returned on every call.
     */
    private double[] smoothMatrix(double[] matrix) {
        for (int i = 0; i < smoothedMatrix.length; i++) {
            smoothedMatrix[i] = (smoothedMatrix[i] * 0.8) + (matrix[i] * (1 - 0.8));
        }
        return smoothedMatrix;
    }

    /**
     * Runs updateVertices first so texCoordBuffer exists before the first draw. Any SurfaceTexture
     * from an earlier context is released before a new one is bound to texture 0, and frame
     * arrivals are routed to onFrameAvailable.
     */
    private void setupTexture() {
        updateVertices();
        GLES20.glGenTextures(textureIds.length, textureIds, 0);
        checkGlError("Texture generate");
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(textureIds[0]);
        Log.d(TAG3, "setupTexture: texture: " + surfaceTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Index data takes two bytes per short and vertex data four bytes per float, both in native
     * order for GL.
     */
    private void setupBuffers() {
        ByteBuffer byteBuf = ByteBuffer.allocateDirect(drawIndices.length * 2);
        byteBuf.order(ByteOrder.nativeOrder());
        indexBuffer = byteBuf.asShortBuffer();
        indexBuffer.put(drawIndices);
        indexBuffer.position(0);
        ByteBuffer byteBuf1 = ByteBuffer.allocateDirect(quadVertices.length * 4);
        byteBuf1.order(ByteOrder.nativeOrder());
        positionBuffer = byteBuf1.asFloatBuffer();
        positionBuffer.put(quadVertices);
        positionBuffer.position(0);
    }

    private GLSurfaceView glView;
    private boolean needsLayout = true;

    /**
     * GLSurfaceView needs the client version, the pixel format and the RGBA 8-8-8-8 config with a
     * 16-bit depth buffer set before setRenderer, which starts its render thread.
     */
    PanoramaRenderer(SurfaceTexture surfaceTexture, int width, int height, OnReleaseListener listener, GLSurfaceView surfaceView) {
        super(surfaceTexture, width, height);
        this.glView = surfaceView;
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        surfaceView.setEGLConfigChooser(8,8,8,8,16, 0);
        surfaceView.setRenderer(this);
        this.listener = listener;
        frameDispatcher.setCallback(new FrameDispatcher.Callback2() {
        });
    }

    /**
     * Setting rendering makes the next hasPendingDraw reapply the viewport; the window geometry is
     * then recomputed for the new output size.
     */
    @Override
    public void setSize(int newWidth, int newHeight) {
        super.setSize(newWidth, newHeight);
        rendering = true;
        updateViewSize(outputWidth, outputHeight);
    }

    @Override
    public void renderFrame() {
        needsLayout = true;
    }

    /**
     * Turns a pixel delta into a texture fraction by dividing by zoom and the output size. For
     * example, dx = 100 at zoom 1 with an output width of 1000 moves the window by 0.1. The step
     * is halved while drawRequested is set, and the vertical part is applied with the opposite
     * sign.
     */
    public void panBy(double dx, double dy) {
        float x = (float) (dx / zoom) / outputWidth;
        float y = (float) (dy / zoom) / outputHeight;
        if (drawRequested) {
            x /= 2;
            y /= 2;
        }
        panOffset.offset(x, -y);
        dirty.set(true);
    }

    /**
     * Fits the full texture width into the output and derives the visible height from the two
     * scale factors. For example, a base width of 2000 and height of 1000 in a 1000x1000 output
     * gives factors 2 and 1, a height fraction of 0.5, viewAspect 1, maxAspect 0.5 and a centred
     * offset of (0, 0.25). A height fraction above 1 would give a negative y, which is clamped
     * here to 0 and recentred by updateVertices.
     */
    public void updateViewSize(int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        float scaleXFactor = (float) this.width / outputWidth;
        float scaleYFactor = (float) this.height / outputHeight;
        this.viewAspect = scaleYFactor;

        maxAspect = scaleYFactor / scaleXFactor;
        viewWidthFraction = 1f;
        viewHeightFraction = scaleYFactor / scaleXFactor;
        float x = (float) 0.5 - (this.viewWidthFraction / 2);
        float y = (float) 0.5 - (this.viewHeightFraction / 2);
        x = x >= 0 ? x : 0;
        y = y >= 0 ? y : 0;
        this.panOffset = new PointF(x, y);
        dirty.set(true);
    }

    /**
     * One task instance is reused; setRotationMatrix overwrites its volatile fields, so whenever
     * the task runs it uses the most recently stored matrix and flag.
     */
    private OrientationTask orientationTask = new OrientationTask();

    @Override
    public void setRotationMatrix(double[] rotationMatrix, boolean resetRequested) {
        // The matrix and reset flag are stored even when the task is not queued below.
        orientationTask.resetRequested = resetRequested;
        orientationTask.pendingMatrix = rotationMatrix;
        // The test reduces to |m[8]| > 0.999; such samples leave pendingTask unchanged.
        if ((rotationMatrix[8] > 0) && (rotationMatrix[8] > 0.999f) || (rotationMatrix[8] < 0) && (rotationMatrix[8] < -0.999f)) {
            return;
        } else {
            pendingTask = orientationTask;
        }
    }

    /**
     * Converts the stored rotation into pan steps. The matrix is smoothed, transposed into rows
     * and inverted, then used to rotate the reference vector (0, 0, 1), and pitch and yaw are read
     * from the result.
     */
    class OrientationTask implements Runnable {

        volatile boolean resetRequested;
        volatile double[] pendingMatrix;

        @Override
        public void run() {
            // A reset request is latched in resetPending until a sample with valid angles arrives.
            if (resetRequested) {
                resetPending = true;
            }
            double[] matrix = smoothMatrix(pendingMatrix);
            double[][] panoramaOrientation = MatrixMath.invert(new double[][]{
                    {matrix[0], matrix[3], matrix[6]},
                    {matrix[1], matrix[4], matrix[7]},
                    {matrix[2], matrix[5], matrix[8]},
            });
            double[] target = MatrixMath.multiplyVector(panoramaOrientation, referenceVector);
            // acos yields NaN for input outside -1 to 1, and both functions yield NaN for NaN
            // input; such samples are skipped without touching the stored angles.
            double pitch = Math.acos(target[2]);
            double yaw = Math.atan2(target[0], -target[1]);
            // After a reset, the first valid sample only becomes the new reference angles, so the
            // view does not move on that sample.
            if (resetPending && !Double.isNaN(yaw) && !Double.isNaN(pitch)) {
                resetPending = false;
                lastYaw = yaw;
                lastPitch = pitch;
            } else {
                if (Double.isNaN(yaw) || Double.isNaN(pitch)) {
                    return;
                }
                // lastYaw and lastPitch start as NaN, so the first sample gives NaN deltas, fails
                // the range test and only stores its angles.
                double dx = lastYaw - yaw;
                double dy = lastPitch - pitch;
                // ignore jumps of 30 degrees (pi / 6) or more
                if (Math.abs(dx) < 0.5235987755982988 && Math.abs(dy) < 0.5235987755982988) {
                    // Radians become pixels here and panBy divides zoom back out. A yaw step of
                    // 0.1 with an output width of 1000 gives about 31.8 pixels, which is a shift
                    // of about 0.032 of the texture width. Pitch steps are doubled.
                    dx = dx * outputWidth / Math.PI * zoom;
                    dy = dy * outputHeight / Math.PI * zoom * 2;
                    panBy(dx, dy);
                }
                // The angles are updated even when a large jump was ignored, so the next delta is
                // measured from here.
                lastYaw = yaw;
                lastPitch = pitch;
            }
        }
    }

    private double lastYaw = Double.NaN;
    private double lastPitch = Double.NaN;
    /**
     * Vector that OrientationTask rotates by the inverted orientation.
     */
    private double[] referenceVector = new double[]{0, 0, 1};

    /**
     * Zooms about the centre of the base width and height.
     */
    @Override
    public void setZoom(double value) {
        setCameraPosition(value, width / 2, height / 2);
    }

    /**
     * Records the anchor that setAngles measures its pan from; nothing moves until setAngles is
     * called.
     */
    @Override
    public void moveTo(double destX, double destY) {
        touchX = destX;
        touchY = destY;
    }

    private double touchX;
    private double touchY;

    /**
     * Scales the visible window by 1/scale about a focus point, so scale 2 halves both fractions.
     * Requests that would push zoom times scale above 3 or below 0.001 are ignored. zoom is
     * recomputed from the new height before the bounds checks, so it changes even when an early
     * return below keeps the old fractions.
     */
    @Override
    public void setCameraPosition(double scale, float focusX, float focusY) {
        if (zoom * scale > 3) {
            return;
        }
        if (zoom * scale < 1.0 / 1000) {
            return;
        }
        float newHeight = (float) (this.viewHeightFraction / scale);
        zoom = viewAspect / newHeight;
        float newWidth = (float) (this.viewWidthFraction / scale);
        // A width past 1 is pinned to the whole texture, and the height is left as it was.
        if (newWidth > 1) {
            // just to be sure we are in boundaries
            viewWidthFraction = 1;
            dirty.set(true);
            return;
        }
        if (newWidth < 0) {
            viewWidthFraction = 0;
            dirty.set(true);
            return;
        }

        if (newHeight < 0) {
            viewHeightFraction = 0;
            dirty.set(true);
            zoom = viewAspect / newHeight;
            return;
        } else if (newHeight > maxAspect) {
            viewHeightFraction = (float) maxAspect;
            viewWidthFraction = 1;
            dirty.set(true);
            zoom = viewAspect / newHeight;
            return;
        }

        // The offset moves by the focus position's share of the size change, so the focus point
        // stays in place. With a width fraction of 1, scale 2 and focusX at three quarters of the
        // width, newWidth is 0.5 and x moves by 0.75 * 0.5 = 0.375. A focus beyond the width, or
        // beyond maxAspect vertically, falls back to the centre.
        float dx = focusX / width;
        if (dx > 1) {
            dx = 0.5f;
        }
        float widthChange = viewWidthFraction - newWidth;
        dx = dx * widthChange;
        float dy = focusY / height;
        if (dy > maxAspect) {
            dy = 0.5f;
        }
        float heightChange = viewHeightFraction - newHeight;
        dy = dy * heightChange;
        float resultX = panOffset.x + dx;
        float resultY = panOffset.y + dy;
        panOffset = new PointF(resultX, resultY);
        viewWidthFraction = newWidth;
        viewHeightFraction = newHeight;
        dirty.set(true);
    }

    /**
     * Pans by the distance between the moveTo anchor and the given values; the anchor is not
     * updated here, so each call measures from the same point.
     */
    @Override
    public void setAngles(double yaw, double pitch) {
        double dx = touchX - yaw;
        double dy = touchY - pitch;
        panBy(dx, dy);
    }

    /**
     * Deletes the two textures and the program; the SurfaceTexture is released before its listener
     * is cleared.
     */
    @Override
    protected void releaseResources() {
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        GLES20.glDeleteProgram(shaderProgram);
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture.setOnFrameAvailableListener(null);
        }
    }

    @Override
    public synchronized int addLogoOverlay(Bitmap bitmap, PointF topLeft, PointF bottomRight) {
        throw new IllegalStateException("Method is not implemented");
    }

    /**
     * Draws one frame and returns whether anything was drawn. While rendering is set (setSize sets
     * it), it first reapplies the viewport and rebuilds the logo overlay. It then draws only if
     * the view is dirty or onFrameAvailable flagged a new frame; otherwise it returns false before
     * any drawing calls. Drawing is two passes with the same program: the video quad, then the
     * logo quad with drawLogo set when a logo exists.
     */
    @Override
    protected boolean hasPendingDraw() {
        if (rendering) {
            adjustViewport();
            if (logo != null) {
                setLogo(logo.bitmap, logoPosition, logoSize);
            }
            if (!stopped || !dirty.get()) {
                surfaceTexture.updateTexImage();
            }
        }
        // stopped is shared with onFrameAvailable under this lock; updateTexImage latches the
        // newest frame and its transform matrix, after which the flag is cleared.
        synchronized (this) {
            if (dirty.get() || stopped) {
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                stopped = false;
            } else {
                return false;
            }
        }

        GLES20.glUseProgram(shaderProgram);
        int uTextureLocation = GLES20.glGetUniformLocation(shaderProgram, "texture");
        int aTexCoordLocation = GLES20.glGetAttribLocation(shaderProgram, "vTexCoordinate");
        int aPositionLocation = GLES20.glGetAttribLocation(shaderProgram, "vPosition");
        int textureTransformLocation = GLES20.glGetUniformLocation(shaderProgram, "textureTransform");
        int uTextureForLogo = GLES20.glGetUniformLocation(shaderProgram, "logo_texture");
        int drawLogoLocation = GLES20.glGetUniformLocation(shaderProgram, "drawLogo");
        int projectionMatrixId = GLES20.glGetUniformLocation(shaderProgram, "projectionMatrix");
        // Uniform and attribute locations are looked up again on every draw; drawLogo starts at 0
        // for the video pass.
        GLES20.glUniform1i(drawLogoLocation, 0);
        bindTextures();
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, positionBuffer);
        // Alpha blending lets the transparent areas and the half-alpha logo show through the
        // transparent surface format set in the constructor.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Sampler uniforms name texture units, 0 for the video and 1 for the logo, matching
        // bindTextures.
        GLES20.glUniform1i(uTextureLocation, 0);
        GLES20.glUniform1i(uTextureForLogo, 1);
        // This has to run before the pointer below is set, because updateVertices replaces
        // texCoordBuffer with a new buffer.
        if (dirty.get()) {
            updateVertices();
        }
        GLES20.glEnableVertexAttribArray(aTexCoordLocation);
        // Four floats per vertex, tightly packed, so each vertex reads s, t, 0 and 1.
        GLES20.glVertexAttribPointer(aTexCoordLocation, 4, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
        GLES20.glUniformMatrix4fv(textureTransformLocation, 1, false, transformMatrix, 0);
        GLES20.glUniformMatrix4fv(projectionMatrixId, 1, false, projectionMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);

        // Blocks until the video pass has completed before the logo pass starts.
        GLES20.glFinish();
        if (logo != null) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            // The logo bitmap is uploaded to unit 1's 2D texture on every frame, and the logo's
            // own vertex and texture buffers replace the quad's while the indices are shared.
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, logo.bitmap, 0);
            GLES20.glVertexAttribPointer(aPositionLocation, 3, GLES20.GL_FLOAT, false, 3 * 4, logo.vertexBuffer);
            GLES20.glVertexAttribPointer(aTexCoordLocation, 4, GLES20.GL_FLOAT, false, 0, logo.texCoordBuffer);
            GLES20.glUniform1i(drawLogoLocation, 1);
            GLES20.glDrawElements(GLES20.GL_TRIANGLES, drawIndices.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        }
        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GLES20.glDisableVertexAttribArray(aTexCoordLocation);
        return true;
    }

    @Override
    public double getAspectRatio() {
        return zoom;
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    /**
     * GLSurfaceView calls this on its render thread for every frame; the result of hasPendingDraw
     * is not needed here.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        hasPendingDraw();
    }


    /**
     * Only flags the new frame, because updateTexImage must run on the thread that owns the GL
     * context; hasPendingDraw reads the flag under the same lock.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            stopped = true;
        }
    }

    /**
     * Left empty; the viewport is reapplied through setSize and adjustViewport.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {

    }

    /**
     * Rebuilds all GL objects for a newly created context, marks the renderer initialized, and
     * then notifies the callback, if one is set.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        setupBuffers();
        setupTexture();
        compileShaders();
        initialized = true;
        RendererCallback callback = getCallback();
        if (callback != null) {
            callback.onReady();
        }
    }


    @Override
    public synchronized void setZoom(int zoomLevel) {
        throw new IllegalStateException("Method is not implemented");
    }


    @Override
    public void setReleaseListener(OnReleaseListener listener) {
        this.listener = listener;
    }
}
