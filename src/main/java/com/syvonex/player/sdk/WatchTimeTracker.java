package com.syvonex.player.sdk;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Utility that tracks play time and notify when interval is elapsed.
 */
class WatchTimeTracker {

   public static final String TAG = "u";

   private StreamType activeState;
   private boolean started;

   private long intervalMillis;
   private HashMap<StreamType, Long> totals = new HashMap<>();

   private HashMap<StreamType, Long> lastTimes = new HashMap<>();

   /**
    * Callback that is fired each time the interval elapses
    */
   public interface OnTickListener {
      void onTick(StreamType type, long value);
   }

   private OnTickListener listener;
   private Runnable tickTask = new Runnable() {

      @Override
      public void run() {

         if (!started) { //timer has been stoped after delay
            return;
         }

         // Every StreamType has a totals entry from the constructor, so this unboxing only fails
         // if activeState is null.
         final long startTime = totals.get(activeState);

         //accumulate reading duration
         totals.put(activeState, startTime + intervalMillis);


         //record new last time
         lastTimes.put(activeState, System.currentTimeMillis());

         if (listener != null) {
            // Whole seconds, truncated. With a 10 s interval, the ticks report 10, 20, 30.
            listener.onTick(activeState, getElapsedSeconds(activeState));
         }
         //wait for interval
         handler.postDelayed(this, intervalMillis);
      }

   };

   /**
    * Binds to the Looper of the constructing thread, so ticks run on that thread. That thread must
    * have a Looper.
    */
   private final Handler handler = new Handler();

   /**
    * Instantiates callback
    *
    * @param intervalSeconds notification interval in seconds
    */
   WatchTimeTracker(long intervalSeconds) {
      // For example, 30 seconds becomes 30000 ms, used both as the tick delay and as the amount
      // added per tick.
      this.intervalMillis = TimeUnit.SECONDS.toMillis(intervalSeconds);
      for (StreamType type : StreamType.values()) {
         totals.put(type, Long.valueOf(0));
         lastTimes.put(type, Long.valueOf(0));
      }

   }

   public void reset() {
      // Stopped first, so a pending tick cannot add time after the totals are zeroed.
      stop();
      for (StreamType key : StreamType.values()) {
         totals.put(key, 0l);
      }
   }

   /**
    * Returns elapsed time for specified type
    *
    * @param type watching time type
    * @return time in second
    */
   public long getElapsedSeconds(StreamType type) {
      // -1 is returned only for a type with no entry. Every enum value gets an entry, so in
      // practice that means null.
      long result = -1;
      if (totals.containsKey(type)) {
         result = TimeUnit.MILLISECONDS.toSeconds(totals.get(type));
      }
      return result;
   }

   /**
    * Sets listener.
    */
   void setListener(OnTickListener listener) {
      this.listener = listener;
   }

   /**
    * Set current video type.
    *
    * @param type current watching state
    */
   public void start(StreamType type) {

      // Restarting stops the current run first, removing its pending tick.
      if (started) {
         stop();
      }

      started = true;

      final long startTime = System.currentTimeMillis();
      Log.d(TAG, "start:" + type + ". startTime:" + startTime);

      //reset all track watching times
      for (StreamType key : StreamType.values()) {
         // Starting zeroes every type's totals, so time from the previous type is discarded.
         totals.put(key, Long.valueOf(0));
         lastTimes.put(key, Long.valueOf(0));
      }

      this.activeState = type;
      handler.postDelayed(tickTask, intervalMillis);
   }

   /**
    * Stops tracking audience time for current state
    */
   public void stop() {

      if(!started)
         return;

      // lastTime 0 means no tick has happened since start, so time before the first tick is not
      // added.
      final long lastTime = lastTimes.get(activeState).longValue();
      final long currentTime = System.currentTimeMillis();

      Log.d(TAG, "stop: lastTime:" + lastTime + ". currentTime:" + currentTime);

      //check if there is active time frame for state
      if (lastTime > 0) {
         //compute delta into current time value
         long delta = (currentTime - lastTime);

         //truncate last time
         lastTimes.put(activeState, 0l);

         //save aggregated value
         long value = totals.get(activeState) + delta;

         Log.d(TAG, "SDK: stop: delta:" + delta + ". value:" + value);

         // Adds the partial interval since the last tick. For example, last tick at 100000 and
         // stop at 104500 adds 4500 ms.
         totals.put(activeState, value);
      }

      //remove scheduled task
      handler.removeCallbacks(tickTask);
      started=false;
   }
}
