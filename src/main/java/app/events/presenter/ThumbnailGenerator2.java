/*
 * Decodes chosen moments of a video file into downscaled JPEG files using an offscreen OpenGL
 * surface. generate opens a MediaExtractor on the first video track, builds an OffscreenSurface
 * whose SurfaceTexture receives decoder output, and starts a MediaCodec decoder on it. For each
 * ThumbnailItem in list order, extractFrame seeks, feeds one sample, waits for the rendered frame,
 * draws it, reads it back into a Bitmap and writes it to the item's file. Any exception, including
 * a stop request, is caught in generate and sent to onError, and the finally block releases the
 * surface, decoder and extractor.
 */
package app.events.presenter;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.AppUtils;

public class ThumbnailGenerator2 {
    private static final String tag = "j";
    public final File inputFile;
    /**
     * Divisor for the video's width and height; 1920x1080 with the default 3 gives a 640x360
     * surface and thumbnails.
     */
    private final float scaleFactor;
    private ThumbnailCallback listener;
    private ProgressListener progressListener;
    /**
     * Atomic so stopGenerating can be called from another thread. Nothing in this class clears it,
     * so once set every later generate call also fails at its first check.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Reset by generate, raised once per saved frame and compared with the item count at the end.
     */
    private int framesGenerated = 0;

    public ThumbnailGenerator2(File inputFile) {
        this(inputFile, 3F);
    }

    public ThumbnailGenerator2(File inputFile, float scaleFactor) {
        AppUtils.checkNotNull(inputFile, "inputFile");
        // The accepted range is 1 to 100 inclusive, so a factor of exactly 1 keeps the full video
        // size.
        if (scaleFactor < 1)
            throw new IllegalArgumentException("Scale factor cannot be less than or equals to 1");
        if (scaleFactor > 100)
            throw new IllegalArgumentException("Scale factor cannot be bigger than 100.0");
        this.inputFile = inputFile;
        this.scaleFactor = scaleFactor;
    }

    /**
     * The thrown exception leaves extractFrame and is caught in generate, which reports it through
     * onError.
     */
    private void checkStopped() {
        if (stopRequested.get()) {
            throw new RuntimeException("Stopped by user");
        }
    }

    /**
     * Saves at most one frame for timeOffset, given in microseconds as MediaExtractor.seekTo
     * expects. The seek lands on a sync sample near the offset, and only that sample is queued, so
     * the picture is that key frame rather than the exact time. The loop ends on a saved frame, on
     * output EOS, or after ten empty output polls; only the first raises framesGenerated.
     */
    private void extractFrame(MediaExtractor extractor, int decoderIndex, MediaCodec decoder, OffscreenSurface surface, File file, long timeOffset) {

        ByteBuffer[] decoderInputBuffers = decoder.getInputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean outputDone = false;
        boolean inputDone = false;
        int reattemptCounter = 0;
        long total = 0;
        Log.d(tag, "doExtract: " + timeOffset);
        extractor.seekTo(timeOffset, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // Flushing after the seek drops samples and frames left from the previous item, so the
        // next output belongs to this seek.
        decoder.flush();

        while (!outputDone) {
            checkStopped();
            Log.d(tag, "loop");
            if (!inputDone) {
                // Waits up to 10 ms (10000 microseconds) for a free input buffer.
                int inputBufIndex = decoder.dequeueInputBuffer(10000L);
                if (inputBufIndex >= 0) {
                    ByteBuffer inputBuf = decoderInputBuffers[inputBufIndex];
                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                    // A negative size means no sample remains at this position, e.g. an offset
                    // past the end of the track.
                    if (chunkSize < 0) {
                        // End of stream -- send empty frame with EOS flag set.
                        decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        Log.d(tag, "sent input EOS");
                    } else {
                        if (extractor.getSampleTrackIndex() != decoderIndex) {
                            Log.w(tag, "WEIRD: got sample from track " +
                                    extractor.getSampleTrackIndex() + ", expected " + decoderIndex);
                        }
                        long presentationTimeUs = extractor.getSampleTime();
                        Log.d(tag, "doExtract: presentationTime:" + presentationTimeUs);
                        decoder.queueInputBuffer(inputBufIndex, 0, chunkSize,
                                presentationTimeUs, 0 /*flags*/);
                        Log.d(tag, "submitted frame " + 0 + " to dec, size=" +
                                chunkSize);
                        extractor.advance();
                    }
                    // Only a single sample is submitted per requested frame
                    inputDone = true;
                } else {
                    // Input stays pending, so the next loop pass asks for a buffer again while
                    // output is also polled.
                    Log.d(tag, "input buffer not available");
                }
            }

            if (!outputDone) {
                int decoderStatus = decoder.dequeueOutputBuffer(info, 10000L);
                // After ten empty polls of up to 10 ms each, the item ends without a frame. The
                // counter is not reset within a call, so the polls need not be consecutive.
                // generate then fails the count check.
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    // no output available yet
                    reattemptCounter++;
                    if (reattemptCounter == 10) {
                        Log.d(tag, "Max reattempt count has reached. exiting");
                        outputDone = true;
                    }
                    Log.d(tag, "no output from decoder available");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    Log.d(tag, "decoder output buffers changed");
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = decoder.getOutputFormat();
                    Log.d(tag, "decoder output format changed: " + newFormat);
                } else if (decoderStatus < 0) {
                    throw new IllegalStateException(
                            "unexpected result from decoder.dequeueOutputBuffer: " +
                                    decoderStatus);
                } else { // decoderStatus >= 0
                    Log.d(tag, "surface decoder given buffer " + decoderStatus +
                            " (size=" + info.size + ")");

                    // EOS ends the loop; if this buffer also has size 0, nothing is rendered or
                    // saved.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Log.d(tag, "output EOS");
                        outputDone = true;
                    }
                    // Passing true renders the buffer to the SurfaceTexture, which fires
                    // onFrameAvailable. A zero-size buffer is released without rendering, and
                    // awaitFrame is skipped because no frame would arrive.
                    boolean decodeFrame = (info.size != 0);
                    decoder.releaseOutputBuffer(decoderStatus, decodeFrame);
                    if (decodeFrame) {
                        surface.awaitFrame();
                        // glReadPixels returns the bottom row first, so drawing the texture
                        // flipped makes the Bitmap come out upright.
                        surface.drawFrame(true);
                        long startPixels = System.nanoTime();
                        Bitmap bitmap = surface.readPixels();
                        total += System.nanoTime() - startPixels;
                        saveBitmap(file, bitmap);
                        long lt = total;
                        Log.d(tag, "Frame for " + file.getPath() + " was generating for:" + TimeUnit.NANOSECONDS.toMillis(lt));
                        // A stop seen here comes after the file is written, so that file stays on
                        // disk but onFrameSaved is not called and the frame is not counted.
                        checkStopped();
                        // The listener is read once into a local so the null check and the call
                        // use the same reference.
                        ThumbnailCallback list = this.listener;
                        if (list != null) {
                            list.onFrameSaved(bitmap, file);
                        }

                        framesGenerated++;
                        // One saved frame ends this call. Output still pending in the decoder is
                        // discarded by the flush at the start of the next call.
                        outputDone = true;
                    }
                }
            }
        }
    }

    /**
     * Overwrites file with a quality-100 JPEG. An IOException is rethrown unchecked, so the caller
     * does not count the frame.
     */
    private void saveBitmap(File file, Bitmap bitmap) {
        try {
            // createNewFile's result only decides the log line; FileOutputStream creates or
            // truncates the file in either case.
            if (!file.exists() && file.createNewFile()) {
                Log.d(tag, "Create file: " + file.getAbsolutePath());
            }
            try (FileOutputStream full = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, full);
                full.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the index of the first track whose MIME type starts with video/, or -1 when there is
     * none, which generate turns into an error.
     */
    private int selectVideoTrack(MediaExtractor extractor) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                Log.d(tag, "Extractor selected track " + i + " (" + mime + "): " + format);
                return i;
            }
        }
        return -1;
    }


    /**
     * On success, each saved frame reaches onFrameSaved. Any failure goes to onError once, and the
     * method returns normally: an unreadable file, no video track, a stop request or too few
     * frames. Files already written stay in place.
     */
    public void generate(List<ThumbnailItem> input) {
        this.framesGenerated = 0;
        OffscreenSurface renderSurface = null;
        int trackIndex;
        MediaExtractor extractor = null;
        MediaCodec decoder = null;
        try {
            // canRead is checked first, so a missing or unreadable file is reported as
            // FileNotFoundException before any codec is created.
            if (!this.inputFile.canRead()) {
                throw new FileNotFoundException("Unable to read " + this.inputFile);
            }
            extractor = new MediaExtractor();
            extractor.setDataSource(this.inputFile.toString());
            trackIndex = selectVideoTrack(extractor);
            if (trackIndex < 0) {
                throw new RuntimeException("No video track found in " + this.inputFile);
            }
            extractor.selectTrack(trackIndex);

            MediaFormat format = extractor.getTrackFormat(trackIndex);
            Log.d(tag, "Video size is " + format.getInteger(MediaFormat.KEY_WIDTH) + "x" +
                    format.getInteger(MediaFormat.KEY_HEIGHT));

            // The cast truncates: 1280x720 with factor 3 gives 426x240. A dimension below the
            // factor gives 0, which OffscreenSurface rejects with IllegalArgumentException.
            int surfaceWidth = (int) (format.getInteger(MediaFormat.KEY_WIDTH) / scaleFactor);
            int surfaceHeight = (int) (format.getInteger(MediaFormat.KEY_HEIGHT) / scaleFactor);
            // The surface must exist before configure, because the decoder renders into its
            // Surface. Creating it also makes its EGL context current on this thread, where all
            // later GL calls run.
            renderSurface = new OffscreenSurface(surfaceWidth, surfaceHeight);
            String mime = format.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            decoder.configure(format, renderSurface.getSurface(), null, 0);
            decoder.start();

            // All items share one decoder and extractor, and each extractFrame call seeks and
            // flushes afresh. An empty list runs no iteration and passes the count check with no
            // callbacks.
            for (ThumbnailItem item : input) {
                extractFrame(extractor, trackIndex, decoder, renderSurface, item.file, item.timeOffset);
            }

            // Fails when any item gave up without a frame. Save errors inside saveBitmap end the
            // run through the catch below.
            if (this.framesGenerated < input.size()) {
                throw new RuntimeException("Count of generated doesn't match list size.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ThumbnailCallback list = this.listener;
            if (list != null) {
                list.onError(e);
            }
        } finally {
            if (renderSurface != null) {
                renderSurface.release2();
            }
            if (decoder != null) {
                decoder.stop();
                decoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * Callbacks run on the thread that calls generate.
     */
    public void setListener(ThumbnailCallback listener) {
        this.listener = listener;
    }

    /**
     * Takes effect at the next checkStopped, which runs on each loop pass and after each saved
     * file. A thread blocked in awaitFrame or a dequeue call finishes that wait first.
     */
    public void stopGenerating() {
        Log.d(tag, "stopGenerating: ");
        this.stopRequested.set(true);
    }

    /**
     * onFrameSaved gets the Bitmap just written to file; onError is called at most once per
     * generate call.
     */
    public interface ThumbnailCallback {
        void onFrameSaved(Bitmap bit, File file);

        void onError(Exception error);
    }

    public interface ProgressListener {
    }

    /**
     * Owns an EGL context and a width-by-height pbuffer, plus an external texture wrapped by the
     * SurfaceTexture and Surface that the decoder renders into. The frameAvailable flag, guarded
     * by frameLock, hands each frame from onFrameAvailable, which may run on another thread, to
     * awaitFrame.
     */
    private static class OffscreenSurface implements SurfaceTexture.OnFrameAvailableListener {
        private final Object frameLock = new Object();
        private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
        private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
        private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
        int width;
        int height;
        private boolean frameAvailable;
        /**
         * Holds width*height*4 bytes, four RGBA bytes per pixel; 640x360 needs 921,600 bytes.
         */
        private ByteBuffer pixelBuffer;
        private SurfaceTexture surfaceTexture;
        private Surface surface;
        private TextureRenderer textureRenderer;

        OffscreenSurface(int width, int height) {
            // Sizes of 0 or less throw before any EGL work starts.
            if (width <= 0 || height <= 0) {
                throw new IllegalArgumentException();
            }
            this.width = width;
            this.height = height;

            // Order matters: the context must be current before initTexture makes GL calls, and it
            // stays current on the constructing thread.
            initEgl();
            makeCurrent();
            initTexture();
        }

        private void checkEglError(String msg) {
            int error;
            if ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
                throw new RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error));
            }
        }

        private void drawFrame(boolean flipY) {
            this.textureRenderer.drawFrame(this.surfaceTexture, flipY);
        }

        /**
         * Each step throws on failure: getting and initializing the default display, choosing a
         * config for attribList, creating a context, and creating a pbuffer sized from width and
         * height. Only the first matching config is requested and used.
         */
        private void initEgl() {
            this.eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if (this.eglDisplay == EGL14.EGL_NO_DISPLAY) {
                throw new RuntimeException("unable to get EGL14 display");
            } else {
                int[] version = new int[2];
                if (!EGL14.eglInitialize(this.eglDisplay, version, 0, version, 1)) {
                    this.eglDisplay = null;
                    throw new RuntimeException("unable to initialize EGL14");
                } else {
                    int[] attribList = new int[]{12324, 8, 12323, 8, 12322, 8, 12321, 8, 12352, 4, 12339, 1, 12344};
                    EGLConfig[] configs = new EGLConfig[1];
                    int[] numConfigs = new int[1];
                    if (!EGL14.eglChooseConfig(this.eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
                        throw new RuntimeException("unable to find RGB888+recordable ES2 EGL config");
                    } else {
                        int[] attrib_list = new int[]{12440, 2, 12344};
                        this.eglContext = EGL14.eglCreateContext(this.eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT, attrib_list, 0);
                        this.checkEglError("eglCreateContext");
                        if (this.eglContext == null) {
                            throw new RuntimeException("null context");
                        } else {
                            int[] surfaceAttribs = new int[]{12375, this.width, 12374, this.height, 12344};
                            this.eglSurface = EGL14.eglCreatePbufferSurface(this.eglDisplay, configs[0], surfaceAttribs, 0);
                            this.checkEglError("eglCreatePbufferSurface");
                            if (this.eglSurface == null) {
                                throw new RuntimeException("surface was null");
                            }
                        }
                    }
                }
            }
        }

        private void initTexture() {
            this.textureRenderer = new TextureRenderer();
            this.textureRenderer.initRenderer();
            Log.d(tag, "textureID=" + this.textureRenderer.getTextureId());
            this.surfaceTexture = new SurfaceTexture(this.textureRenderer.getTextureId());
            this.surfaceTexture.setOnFrameAvailableListener(this);
            this.surface = new Surface(this.surfaceTexture);
            this.pixelBuffer = ByteBuffer.allocateDirect(this.width * this.height * 4);
            this.pixelBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        /**
         * Blocks until onFrameAvailable sets the flag, then clears it and latches the image into
         * the external texture. Each wait lasts up to 2.5 s, and if the flag is still unset when a
         * wait returns, it throws instead of waiting again. updateTexImage needs the EGL context
         * current, so this runs on the generate thread.
         */
        void awaitFrame() {
            synchronized (this.frameLock) {
                try {
                    while (!this.frameAvailable) {
                        this.frameLock.wait(2500L);
                        if (!this.frameAvailable) {
                            throw new RuntimeException("frame wait timed out");
                        }
                    }

                    // Clearing before the next frame arrives keeps onFrameAvailable from throwing.
                    this.frameAvailable = false;
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            this.textureRenderer.checkGlError("before updateTexImage");
            this.surfaceTexture.updateTexImage();
        }

        public Surface getSurface() {
            return this.surface;
        }

        /**
         * The same pbuffer serves as draw and read surface, so readPixels reads what drawFrame
         * drew.
         */
        void makeCurrent() {
            if (!EGL14.eglMakeCurrent(this.eglDisplay, this.eglSurface, this.eglSurface, this.eglContext)) {
                throw new RuntimeException("eglMakeCurrent failed");
            }
        }

        /**
         * Tears down the EGL objects, then the Surface and SurfaceTexture; generate calls it once,
         * in its finally block.
         */
        public void release2() {
            if (this.eglDisplay != EGL14.EGL_NO_DISPLAY) {
                EGL14.eglDestroySurface(this.eglDisplay, this.eglSurface);
                EGL14.eglDestroyContext(this.eglDisplay, this.eglContext);
                EGL14.eglReleaseThread();
                EGL14.eglTerminate(this.eglDisplay);
            }

            this.eglDisplay = EGL14.EGL_NO_DISPLAY;
            this.eglContext = EGL14.EGL_NO_CONTEXT;
            this.eglSurface = EGL14.EGL_NO_SURFACE;
            this.surface.release();
            this.surfaceTexture.release();
            this.textureRenderer = null;
            this.surface = null;
            this.surfaceTexture = null;
        }

        /**
         * Copies the whole pbuffer into a new ARGB_8888 Bitmap, whose pixel bytes are stored in
         * RGBA order, so no conversion is needed. Both rewinds are needed because glReadPixels and
         * copyPixelsFromBuffer each use the buffer's current position.
         */
        Bitmap readPixels() {
            this.pixelBuffer.rewind();
            GLES20.glReadPixels(0, 0, this.width, this.height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, this.pixelBuffer);
            Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            this.pixelBuffer.rewind();
            bmp.copyPixelsFromBuffer(this.pixelBuffer);
            return bmp;
        }

        /**
         * Throws if awaitFrame has not consumed the previous frame. extractFrame awaits each
         * rendered frame before releasing another buffer for rendering.
         */
        @Override
        public void onFrameAvailable(SurfaceTexture session) {
            Log.d(tag, "new frame available");
            synchronized (this.frameLock) {
                if (this.frameAvailable) {
                    throw new RuntimeException("frameAvailable already set, frame could be dropped");
                } else {
                    this.frameAvailable = true;
                    this.frameLock.notifyAll();
                }
            }
        }
    }

    /**
     * Draws the external texture on a quad covering the viewport, applying the SurfaceTexture
     * transform to the texture coordinates.
     */
    private static class TextureRenderer {
        private final float[] quadVertices;
        private float[] mvpMatrix;
        private float[] stMatrix;
        private FloatBuffer vertexBuffer;
        private int program;
        private int textureId;
        private int uMVPMatrixHandle;
        private int uSTMatrixHandle;
        private int aPositionHandle;
        private int aTextureCoordHandle;

        TextureRenderer() {
            // Four vertices for a triangle strip, five floats each: x, y, z, then texture u, v.
            this.quadVertices = new float[]{-1.0F, -1.0F, 0.0F, 0.0F, 0.0F, 1.0F, -1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 1.0F};
            this.mvpMatrix = new float[16];
            this.stMatrix = new float[16];
            this.textureId = -12345;
            // Direct and in native byte order, as GL client arrays need; 20 floats take 80 bytes.
            this.vertexBuffer = ByteBuffer.allocateDirect(this.quadVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            this.vertexBuffer.put(this.quadVertices).position(0);
            Matrix.setIdentityM(this.stMatrix, 0);
        }

        /**
         * GL returns -1 for a name that is not an active attribute or uniform of the program.
         */
        static void checkLocation(int location, String label) {
            if (location < 0) {
                throw new RuntimeException("Unable to locate '" + label + "' in program");
            }
        }

        /**
         * Returns 0 when either shader fails to compile or the link fails, after logging the info
         * log; initRenderer turns 0 into an exception.
         */
        private int createProgram(String vertexSource, String fragmentSource) {
            int vertexShader;
            if ((vertexShader = this.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource)) == 0) {
                return 0;
            } else {
                int pixelShader;
                if ((pixelShader = this.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource)) == 0) {
                    return 0;
                } else {
                    int program = GLES20.glCreateProgram();
                    if (program == 0) {
                        Log.e(tag, "Could not create program");
                    }

                    GLES20.glAttachShader(program, vertexShader);
                    this.checkGlError("glAttachShader");
                    GLES20.glAttachShader(program, pixelShader);
                    this.checkGlError("glAttachShader");
                    GLES20.glLinkProgram(program);
                    int[] linkStatus = new int[1];
                    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
                    if (linkStatus[0] != 1) {
                        Log.e(tag, "Could not link program: ");
                        Log.e(tag, GLES20.glGetProgramInfoLog(program));
                        GLES20.glDeleteProgram(program);
                        program = 0;
                    }

                    return program;
                }
            }
        }

        /**
         * Returns the compiled shader handle, or 0 after logging and deleting the shader when
         * compilation fails.
         */
        private int loadShader(int shaderType, String source) {
            int shader = GLES20.glCreateShader(shaderType);
            this.checkGlError("glCreateShader type=" + shaderType);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            int resultShader;
            if (compiled[0] == 0) {
                Log.e(tag, "Could not compile shader " + shaderType + ":");
                Log.e(tag, " " + GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                resultShader = 0;
            } else {
                resultShader = shader;
            }

            return resultShader;
        }

        /**
         * glGetError returns one pending error per call, so this sees only the first outstanding
         * one.
         */
        public void checkGlError(String op) {
            int error;
            if ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
                Log.e(tag, op + ": glError " + error);
                throw new RuntimeException(op + ": glError " + error);
            }
        }

        /**
         * In the column-major matrix, element 5 scales v and element 13 offsets it. Negating 5 and
         * setting 13 to 1 minus itself maps v to 1 − v: from an identity matrix, 5 goes from 1 to
         * −1 and 13 from 0 to 1.
         */
        void drawFrame(SurfaceTexture st, boolean invert) {
            checkGlError("onDrawFrame start");
            st.getTransformMatrix(this.stMatrix);
            if (invert) {
                this.stMatrix[5] = -this.stMatrix[5];
                this.stMatrix[13] = 1.0F - this.stMatrix[13];
            }

            GLES20.glClearColor(0.0F, 1.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glUseProgram(this.program);
            this.checkGlError("glUseProgram");
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
            // Each vertex spans 20 bytes (five floats); positions start at float 0 and texture
            // coordinates at float 3 of the same buffer.
            this.vertexBuffer.position(0);
            GLES20.glVertexAttribPointer(this.aPositionHandle, 3, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            this.checkGlError("glVertexAttribPointer maPosition");
            GLES20.glEnableVertexAttribArray(this.aPositionHandle);
            this.checkGlError("glEnableVertexAttribArray aPositionHandle");
            this.vertexBuffer.position(3);
            GLES20.glVertexAttribPointer(this.aTextureCoordHandle, 2, GLES20.GL_FLOAT, false, 20, this.vertexBuffer);
            this.checkGlError("glVertexAttribPointer aTextureHandle");
            GLES20.glEnableVertexAttribArray(this.aTextureCoordHandle);
            this.checkGlError("glEnableVertexAttribArray aTextureHandle");
            // Identity MVP: the quad is already in clip coordinates from −1 to 1.
            Matrix.setIdentityM(this.mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.uMVPMatrixHandle, 1, false, this.mvpMatrix, 0);
            GLES20.glUniformMatrix4fv(this.uSTMatrixHandle, 1, false, this.stMatrix, 0);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            this.checkGlError("glDrawArrays");
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        }

        int getTextureId() {
            return this.textureId;
        }

        /**
         * The vertex shader transforms texture coordinates by uSTMatrix, and the fragment shader
         * samples a samplerExternalOES, which needs GL_OES_EGL_image_external. After every handle
         * is checked, one texture is generated and set up as the external OES texture the
         * SurfaceTexture writes into.
         */
        void initRenderer() {
            String vertexShader = "uniform mat4 uMVPMatrix;\nuniform mat4 uSTMatrix;\nattribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying vec2 vTextureCoord;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n}\n";
            String fragmentShader = "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 vTextureCoord;\nuniform samplerExternalOES sTexture;\nvoid main() {\n    gl_FragColor = texture2D(sTexture, vTextureCoord);\n}\n";
            this.program = createProgram(vertexShader, fragmentShader);
            if (this.program == 0) {
                throw new RuntimeException("failed creating program");
            } else {
                this.aPositionHandle = GLES20.glGetAttribLocation(this.program, "aPosition");
                checkLocation(this.aPositionHandle, "aPosition");
                this.aTextureCoordHandle = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
                checkLocation(this.aTextureCoordHandle, "aTextureCoord");
                this.uMVPMatrixHandle = GLES20.glGetUniformLocation(this.program, "uMVPMatrix");
                checkLocation(this.uMVPMatrixHandle, "uMVPMatrix");
                this.uSTMatrixHandle = GLES20.glGetUniformLocation(this.program, "uSTMatrix");
                checkLocation(this.uSTMatrixHandle, "uSTMatrix");
                int[] textures = new int[1];
                GLES20.glGenTextures(1, textures, 0);
                this.textureId = textures[0];
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureId);
                this.checkGlError("glBindTexture textureID");
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, (float) GLES20.GL_NEAREST);
                GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, (float) GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                this.checkGlError("glTexParameter");
            }
        }
    }
}
