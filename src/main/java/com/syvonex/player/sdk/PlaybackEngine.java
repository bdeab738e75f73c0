package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

/**
 * The rendering engine the controller drives; GlRenderer and its subclasses implement it.
 */
interface PlaybackEngine {

   /**
    * Fired when renderer is requested resource release.
    * Depending on implementation this callback can be fired once a new frame has arrived,
    * or as soon resource release is requested.
    */
   interface OnReleaseListener {
      void onRelease();
   }

   /**
    * Callback for rendering thread
    */
   interface RendererCallback {
      void onReady();
      void onError(int code);
   }

   /**
    * Callback for end of render loop
    */
   interface OnFinishedListener {
      void onFinished();
   }

   void start();

   void setSize(int width, int height);

   void setFinishListener(OnFinishedListener listener);

   void setReleaseListener(OnReleaseListener listener);

   void setCallback(RendererCallback value);

   void setTexture(SurfaceTexture value);

   boolean isActive();

   int getOutputWidth();

   int getOutputHeight();

   double getAspectRatio();

   SurfaceTexture getSurfaceTexture();

   void renderFrame();

   int getRotation();

   void setZoom(int value);

   int addLogoOverlay(Bitmap bmp, PointF X, PointF Y);

   boolean isDrawRequested();

   void pause();

   void resume();
}
