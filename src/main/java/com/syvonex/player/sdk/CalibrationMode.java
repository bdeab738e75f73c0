/*
 * Two-way choice between running with or without camera calibration.
 */
package com.syvonex.player.sdk;

enum CalibrationMode {
    WITH_CAMERA_CALIBRATION,
    WITHOUT_CAMERA_CALIBRATION
}
