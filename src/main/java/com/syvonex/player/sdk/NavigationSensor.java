/*
 * Reads the game rotation vector sensor, turns each sample into a 3x3 rotation matrix and hands it
 * to a RotationListener as doubles. start registers at the fastest rate and resets the noise
 * filter, which drops samples until the readings begin to change and then drops a few more. pause
 * and resume gate delivery. start, pause and resume each mark the next delivered matrix as a
 * reset, and stop unregisters. The reset flag is static, so every instance shares it.
 */
package com.syvonex.player.sdk;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Arrays;

class NavigationSensor implements SensorEventListener {

    private static final String TAG = "k";
    private final float[] lastValues = new float[4];
    private RotationListener listener;
    private SensorManager sensorManager;
    private Sensor rotationSensor;
    private static boolean firstSample = true;

    private float[] scratch = new float[3];
    /**
     * Noise filter state. While the filter is not yet stable, stableCount counts samples;
     * afterwards it counts down the samples still to be skipped.
     */
    private boolean stable = false;
    private int stableCount = 0;
    private boolean paused = false;
    private boolean running = false;

    private Context context;

    public NavigationSensor(Context ctx, RotationListener listener) {
        this.context = ctx;
        this.listener = listener;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Log.w(TAG, "New Instance - NavigationSensor created");
    }

    // Drops samples until the sensor output starts changing, and a few more after that
    private boolean filterNoise(SensorEvent event) {
        if (!stable) {
            stableCount ++;
            // Samples 1 to 5 are only stored. From the sixth on, each sample is compared with the
            // previous one across four components, so event.values must have at least four
            // entries.
            if (stableCount > 5) {

                boolean change = (event.values[0] != lastValues[0]);
                change |= (event.values[1] != lastValues[1]);
                change |= (event.values[2] != lastValues[2]);
                change |= (event.values[3] != lastValues[3]);
                if (change) {
                    stable = true;
                    // For example, if sample 6 differs from sample 5, it is dropped, samples 7 to
                    // 11 are skipped while the count falls to 0, and sample 12 is the first one
                    // delivered.
                    stableCount = 5;
                    return false;
                }
            }

            lastValues[0] = event.values[0];
            lastValues[1] = event.values[1];
            lastValues[2] = event.values[2];
            lastValues[3] = event.values[3];
            return false;
        }
        else {
            if (stable && stableCount > 0) {
                // skip a few samples once the output starts changing
                stableCount --;
                return false;
            }
        }
        return true;
    }

    /**
     * Scans the full sensor list for a matching type, so start returns false without registering
     * on a device that lacks the sensor.
     */
    private boolean hasSensor(int sensorType) {
        for (Sensor info: sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            if (info.getType() == sensorType) return true;
        }
        return false;
    }

    private void dispatchRotation(float[] rotation, final boolean first) {
        double[] rotationArr = new double[rotation.length];
        for(int i=0; i<rotation.length; ++i) {
            rotationArr[i] = rotation[i];
        }
        listener.onRotation(rotationArr, first);
        // Cleared after each dispatch, so only the first matrix after start, pause or resume
        // carries reset true.
        firstSample = false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public void pause() {
        synchronized (this) {
            paused = true;
            firstSample = true;
        }
    }

    public void resume() {
        synchronized (this) {
            paused = false;
            firstSample = true;
        }
    }

    public synchronized boolean start() {

        // A second registration is refused until stop clears running. paused is not cleared here,
        // so a paused sensor stays silent after a restart until resume is called.
        if (running) {
            Log.e(TAG, " Critical error!!!. Cant start two sensor instances. Close previous first");
            return false;
        }
        if (hasSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)) {

            Log.d(TAG, " Sensor is started ");
            running = true;
            firstSample = true;
            stable = false;
            stableCount = 0;
            // Zeroing the stored values restarts the noise filter for each session.
            Arrays.fill(lastValues, 0f);
            rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
            sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_FASTEST);
        } else {
            return false;
        }
        return true;
    }

    public void stop() {
        if (sensorManager != null) {
            Log.d(TAG, "Sensor is stopped sensorManager=" + sensorManager.hashCode());
            running = false;
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (!paused) {
            if (event.sensor.getType() == Sensor.TYPE_GAME_ROTATION_VECTOR) {
                if (!filterNoise(event)) return;
                // Given a nine-element array, getRotationMatrixFromVector writes a 3x3 matrix in
                // row-major order.
                float[] rotationMatrix = new float[9];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values );
                dispatchRotation(rotationMatrix, firstSample);
            }
        }

    }

    /**
     * Receives the nine matrix values as doubles, with reset true for the first matrix since
     * start, pause or resume.
     */
    interface RotationListener {
        public void onRotation(double[] rotationMatrix, boolean reset);
    }
}
