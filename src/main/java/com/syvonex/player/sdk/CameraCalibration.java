/*
 * Wraps a native camera-calibration object held through a long handle and exposes native calls for
 * mouse-driven movement, rotation updates and per-block transform matrices. finalize frees the
 * native object and then zeroes the handle.
 */
package com.syvonex.player.sdk;

final class CameraCalibration {
    /**
     * Zero means no native object is owned, and finalize frees only a nonzero handle.
     */
    private long nativeHandle = 0;

    private CameraCalibration() {
    }

    @Override
    protected void finalize() throws Throwable {
        if (nativeHandle != 0) {
            freeCamereCalibration(nativeHandle);
        }
        // Zeroing after the free means a later pass through finalize cannot free the same handle
        // twice.
        nativeHandle = 0;
        super.finalize();
    }

    private native long initFromXml(String cameraXmlSection);
    private native long createFrameCameraFromPanoXml(final String panoXmlSection, final int width, final int height);

    public native void startMovementFrom(double mouse_x, double mouse_y);

    public native void endMovementAt(long poBound, double mouse_x_, double mouse_y_);

    public native void updateRotation(double[] rotationVec, boolean accurateMode, long poBoundRef);

    public native void processMove(int x_, double y_, long poBoundRef);

    public static native double[] calculateTransformMatrixByBlock(long frameCameraRef, long poBoundRef, int block_x, int block_y, int lenBlockPanoCoord_x, int lenBlockPanoCoord_y);

    private static native void freeCamereCalibration(long nativeHandle);

    private static native double getFrameWidth(long nativeHandle);

    private static native double getFrameHeight(long nativeHandle);
}
