package com.syvonex.player.sdk;

import android.net.Uri;

import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;

/**
 * Holds information about video and state of playback.
 */
class StreamWrapper {


   /**
    * Default playback info wrapper
    * @param info playback request to wrap
    */
   StreamWrapper(final PlaybackRequest info) {
      // The other constructor is private and only called from here, so renderer is always null for
      // wrappers made this way.
      this(info, null);
   }

   /**
    * Playback info wrapper with renderer information
    * @param info       playback request to wrap
    * @param renderer   reference to renderer that is playing a video
    */
   private StreamWrapper(final PlaybackRequest info, final MediaCodecRenderer renderer) {
      // Checked first because the lines below dereference info. Null input throws
      // IllegalArgumentException before any field is set.
      Preconditions.checkNotNull(info, "Initial stream info can not be null");

      this.info = info;
      // ready starts from the request's secure flag, not false, so a wrapper can be ready before
      // setReady is called.
      this.ready = info.secure;
      this.renderer = renderer;
   }

   /**
    * Title of the wrapped resource.
    * @return title of vod resource.
    */
   public String getPath() {
      return info.title;
   }

   /**
    * Current stream state.
    * @return type
    */
   public StreamType getState() {
      return info.source;
   }

   /**
    * The last recorded playback position in milliseconds.
    * @return ms
    */
   public long getPosition() {
      // Stays 0 until setPosition is called.
      return position;
   }

   /**
    * Current (last)
    * @return absolute uri
    */
   public Uri getUri() {
      return info.uri;
   }

   /**
    * True if the stream's request is valid
    * @return result
    */
   public boolean isValid() {
      return info.isValid();
   }

   /**
    * True if the stream is live
    * @return result
    */
   public boolean isLive() {
      return info.live;
   }

   /**
    * Marks the current stream's request ready.
    * @param value indicator
    */
   void setRequestReady(boolean value) {
      info.setReady(value);
   }

   /**
    * Indicate that current video can be played.
    */
   public void setReady(boolean value) {
      this.ready = value;
   }

   /**
    * Sets position in milliseconds.
    *
    * @param value position in ms.
    */
   public void setPosition(long value) {
      this.position = value;
   }

   /**
    * True if video is loading queued and player can switch to this video.
    * @return value
    */
   public boolean isReady() {
      return this.ready;
   }

   /**
    * Reference to metadata information.
    */
   private final PlaybackRequest info;

   /**
    * Last recorded playback position in milliseconds.
    */
   private long position;

   /**
    * true if video is loading queued and player can switch to this video.
    */
   private boolean ready;

   /**
    * Reference to the renderer that is playing the stream.
    */
   private MediaCodecRenderer renderer;
}
