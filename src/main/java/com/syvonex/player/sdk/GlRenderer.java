package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

import egl.EglCore;
import egl.EglSurface;

/**
 * Helps with GL surface initialisation and render loop syncronisation
 */
abstract class GlRenderer implements PlaybackEngine, Runnable, SurfaceTexture.OnFrameAvailableListener {

   private static final String TAG = "t";

   protected AtomicBoolean running = new AtomicBoolean(false);
   protected int frameRate = 60;
   protected int width; //player view width
   protected int height; //player view height
   protected int outputWidth; //render buffer width
   protected int outputHeight;//render bufer height
   protected boolean paused = false;

   /**
    * Volatile so that writes from other threads are seen by the render loop condition and checks
    * without locking.
    */
   protected volatile boolean drawRequested;

   protected Runnable pendingTask;

   /*
   * True if player "stop" has been called
   * */
   protected boolean stopped = false;

   /*
    * True if we are in "rendering" state
    * */
   protected boolean rendering = false;

   protected EglCore eglCore;
   protected EglSurface windowSurface;
   protected boolean initialized = false;

   /**
    * Indicates if releasing renderer resources was requested.
    * Renderer will release it's resources in OpenGl thread and then call {@link #onRelease()}
    */
   private volatile boolean releaseRequested =false;



   /*
   * Frame timestamp
   * */
   private long lastFrameTime = 0;
   protected SurfaceTexture texture;
   private RendererCallback callback; //Render thraed callback

   /*
    * Fires when thread rendering cycle finished
    * */
   private OnFinishedListener finishListener;


   public GlRenderer(SurfaceTexture texture, int width, int height) {
      this.texture = texture;
      this.width = width;
      this.height = height;
   }

   /**
    * Sets size of player view
    */
   public void setSize(int width, int height) {

      this.width = width;
      this.height = height;
   }

   /**
    * Starts rendering loop
    */
   public void start() {


      if (!running.get()) {
         running.set(true);
         Thread thread = new Thread(this);
         thread.start();
         Log.d(TAG, "new Thread is Started:" + thread.getId());
      }
   }


   public void setFinishListener(OnFinishedListener listener) {
      this.finishListener = listener;
      // Also clears running. The render loop then exits once no draw or release is pending, tears
      // down GL, and calls this listener.
      running.set(false);
   }


   public boolean isActive() {
      return initialized;
   }

   /**
    * Deinit openGL stuff
    * Called in openGl thread
    */
   protected void deinitGl() {
      Log.d(TAG, "OpenGL deinit started.. " + Thread.currentThread().getId());

      // Null checks are needed because initGl can throw before either object is created.
      if (windowSurface != null) {
         windowSurface.release();
      }

      if (eglCore != null)
         eglCore.release();
      Log.d(TAG, "OpenGL deinit finished.. " + Thread.currentThread().getId());

   }

   public RendererCallback getCallback() {
      return callback;
   }

   public int getOutputHeight() {
      return outputHeight;
   }

   public int getOutputWidth() {
      return outputWidth;
   }

   /**
    * Sets video played zoom ratio.
    */
   public abstract void setZoom(int value);

   /**
    * Adds the bitmap as a logo overlay between the two corners and returns its id
    */
   public abstract int addLogoOverlay(final Bitmap bmp, final PointF X, final PointF Y);


   protected abstract void initRenderer();

   /**
    * Creates OpenGl window surface to work with and initializes Renderer instance
    */
   protected void initGl() {

      this.eglCore = new EglCore(null, 3);

      Log.d(TAG, "initGL: texture:" + texture);

      this.windowSurface = new EglSurface(eglCore, this.texture);
      // Must come before any GLES20 call, since GL state applies only to the context current on
      // this thread.
      this.windowSurface.makeCurrent();

      GLES20.glClearColor(1.0f, 0.0f, 0.0f, 1.0f);
      GLES20.glDisable(GLES20.GL_DEPTH_TEST);
      GLES20.glDisable(GLES20.GL_CULL_FACE);

      // Set only after every step above succeeded. If any of them throws, it stays false and the
      // loop never runs.
      initialized = true;
   }

   @Override
   public void run() {
      try {
         initGl();
         initRenderer();
         Log.d(TAG, "OpenGL init OK.");
      } catch (Exception ex) {
         // On failure, the EGL error code goes to the callback. Without a callback, GL is torn down
         // and the exception is rethrown, ending the thread.
         Log.e(TAG, ex.getMessage());
         initialized = false;

         if (getCallback() != null) {
            final int errorCode = EGL14.eglGetError();
            getCallback().onError(errorCode);
         } else {
            this.deinitGl();
            throw ex;
         }

      }

      // onReady fires only on successful init with a callback set. A failed init falls through to
      // teardown.
      if (initialized && getCallback() != null) {
         getCallback().onReady();
      } else {
         Log.e(TAG, " Error during initialisation happens");
      }

      // The loop continues after running is cleared while a draw or release is still pending, so a
      // requested release is serviced before teardown.
      while (initialized && (running.get() || drawRequested || releaseRequested)) {
         long startTime = System.currentTimeMillis();

         // Runs on the GL thread at most once, then is cleared.
         if (pendingTask != null) {
            pendingTask.run();
            pendingTask = null;
         }

         if (hasPendingDraw() || releaseRequested) {

            // With no draw requested, the pending state is handled by only swapping buffers.
            if (drawRequested) {
               drawFrame(System.nanoTime());

               // A release is handled only after a frame has been drawn. Both flags are then
               // cleared so the loop condition can become false.
               if(releaseRequested) {
                  onRelease();
                  drawRequested =false;
                  releaseRequested =false;
               }

            }
            else
               windowSurface.swapBuffers();
         }

         // Targets a 16 ms iteration. For example, an iteration taking 5 ms sleeps 11 ms; one
         // taking 20 ms does not sleep.
         long pause = 16 - (System.currentTimeMillis() - startTime);
         if (pause > 0)
            try {
               Thread.sleep(pause);
            } catch (InterruptedException e) {
               // An interrupt is only logged; the loop keeps running.
               e.printStackTrace();
            }
      }

      // Order matters: resources are released while the context is still current, then the surface
      // and context are destroyed, then the listener is told.
      releaseResources();
      this.deinitGl();
      this.initialized = false;

      if (finishListener != null) {
         finishListener.onFinished();
      }

   }

   /**
    * Renders texture frame into window surface.
    * @param nsec frame time stamp
    */
   protected abstract void drawFrame(long nsec);

   /**
    * Returns orientation of video image
    */
   public abstract int getRotation();

   /**
    * Renders the current video frame.
    */
   public abstract void renderFrame();

   /**
    * Returns current video surface texture.
    * Texture must be bound and switched on place of current video
    */
   public abstract SurfaceTexture getSurfaceTexture();

   /**
    * Ratio between width and height
    */
   public abstract double getAspectRatio();

   /**
    * Renderer transformation flag
    */
   protected abstract boolean hasPendingDraw();

   /**
    * True if scene is drawing right now
    */
   public boolean isDrawRequested() {
      return drawRequested;
   }

   /**
    * Called on the renderer thread.
    * Releases resources allocated on renderer thread.
    */
   protected abstract void releaseResources();

   /**
    * Called on the renderer thread once a requested release is handled.
    */
   protected abstract void onRelease();

   /**
    * Pauses opengl thread
    */
   public void pause() {
      paused = true;
   }


   /**
    * Resumes opengl thread
    */
   public void resume() {
      paused = false;
   }

   /**
    * Sets call back for thread events
    */
   public void setCallback(RendererCallback value) {
      this.callback = value;
   }

   public void setTexture(SurfaceTexture value) {
      this.texture = value;
      Log.d(TAG, "setTexture: texture:" + texture);
   }

   //region Interface methods

   public abstract void setReleaseListener(OnReleaseListener listener);


   //endregion


}
