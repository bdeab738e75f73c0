/*
 * Contract for steering a panoramic view by rotation matrix, yaw and pitch, zoom and camera
 * position.
 */
package com.syvonex.player.sdk;

interface PanoramaController {

    void setRotationMatrix(double[] rotation, boolean reset);

    void setAngles(double yaw, double pitch);

    void setZoom(double fov);

    void moveTo(double x, double y);

    boolean isActive();

    void setCameraPosition(double zoom, float xPos, float yPos);
}
