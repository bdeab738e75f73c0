/*
 * Prepares a quad for drawing a bitmap over the video in OpenGL clip space. The constructor checks
 * the bitmap and a top-left corner given as window fractions, doubles the size and maps the corner
 * into the -1 to 1 range. updateVertices then clamps the quad into the window and packs its
 * corners and texture coordinates into direct buffers, which the renderer binds for its logo pass.
 * equals and hashCode compare the bitmap, the converted corner and the doubled size.
 */
package com.syvonex.player.sdk;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

class LogoOverlay {

    private static final String TAG = "c";
    final Bitmap bitmap;
    private final PointF topLeft;
    private final float height;
    private final float width;
    FloatBuffer vertexBuffer;
    FloatBuffer texCoordBuffer;

    /**
     * Four corners of three floats each; updateVertices overwrites each x and y, and z stays 0.
     */
    private final float vertices[] = {
        0.5f, 1f, 0.0f,
        0.5f, 0.65f, 0.0f,
        0.8f, 0.65f, 0.0f,
        0.8f, 1f, 0.0f,
    };
    /**
     * Four floats per corner (s, t, 0, 1) because the renderer reads this as a 4-component
     * attribute; the corners map to (0,1), (0,0), (1,0) and (1,1) in vertex order.
     */
    private float[] texCoords = new float[] {
            0.0f, 1.0f,
            0.0f, 1.0f,

            0.0f, 0.0f,
            0.0f, 1.0f,

            1.0f, 0.0f,
            0.0f, 1.0f,

            1.0f, 1.0f,
            0.0f, 1.0f,

    };

    LogoOverlay(Bitmap bitmap, PointF topLeft, float width, float height) {
        Preconditions.checkNotNull(bitmap, "bitmap");
        Preconditions.checkNotNull(topLeft, "topLeft");
        this.bitmap = bitmap;
        // Only values above 1 are rejected here; negative corners pass and are pulled into the
        // window by updateVertices.
        if (topLeft.x > 1 || topLeft.y > 1) {
            throw new IllegalArgumentException("Logo top left corner is outside of the window:" + topLeft);
        }
        float bitmapAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        this.width = width * 2;
        this.height = height * 2;
        // The negated test also rejects NaN, which comes from a bitmap with zero width and zero
        // height.
        if (!(bitmapAspect > 0)) {
            throw new IllegalArgumentException("Aspect ratio is incorrect:" + bitmapAspect);
        }
        // Window fractions map to clip space with y flipped, so a corner at (0.25, 0.1) becomes
        // (-0.5, 0.8).
        float x = -1 + topLeft.x * 2;
        float y = 1 - topLeft.y * 2;
        Log.d(TAG, "ImageOverlay. x:" + x + ", y: " + y + ", width:" + width + ", height " + height);
        this.topLeft = new PointF(x, y);
        updateVertices();
    }

    /**
     * The converted y is used as the quad's lower edge, with the height added above it, and then
     * the quad is shifted back inside the window. With y 0.8 and a height of 0.4 the top would be
     * 1.2, so y drops to 0.6. A height of 2 or more is centred at -height/2.
     */
    private void updateVertices() {
        if (topLeft.x < -1) {
            topLeft.x = -1;
        }
        if (height < 2) {
            if (topLeft.y < -1) {
                topLeft.y = -1;
            }
        } else {
            topLeft.y = -height / 2;
        }
        if (topLeft.x + width > 1) {
            topLeft.x = 1 - width;
        }
        if (height < 1) {
            if (topLeft.y + height > 1) {
                topLeft.y = 1 - height;
            }
        } else {
            if (height < 2 && topLeft.y + height > 1) {
                topLeft.y = 1 - height;
            }
        }
        // Corners go top-left, bottom-left, bottom-right, top-right to match the renderer's shared
        // indices.
        vertices[0] = topLeft.x;
        vertices[1] = topLeft.y + height;

        vertices[3] = topLeft.x;
        vertices[4] = topLeft.y;

        vertices[6] = topLeft.x + width;
        vertices[7] = topLeft.y;

        vertices[9] = topLeft.x + width;
        vertices[10] = topLeft.y + height;
        ByteBuffer byteBuf1 = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuf1.order(ByteOrder.nativeOrder());
        vertexBuffer = byteBuf1.asFloatBuffer();
        vertexBuffer.put(vertices);
        vertexBuffer.position(0);


        ByteBuffer byteBuf7 = ByteBuffer.allocateDirect(texCoords.length * 4);
        byteBuf7.order(ByteOrder.nativeOrder());
        texCoordBuffer = byteBuf7.asFloatBuffer();
        texCoordBuffer.put(texCoords);
        texCoordBuffer.position(0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        LogoOverlay that = (LogoOverlay) o;

        if (Float.compare(that.height, height) != 0) return false;
        if (Float.compare(that.width, width) != 0) return false;
        if (!bitmap.equals(that.bitmap)) return false;
        return topLeft.equals(that.topLeft);

    }

    @Override
    public int hashCode() {
        int result = bitmap.hashCode();
        // Float.compare separates +0.0 and -0.0, so only +0.0 hashes as 0 and -0.0 goes through
        // its bit pattern, which keeps hashCode consistent with equals.
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        result = 31 * result + topLeft.hashCode();
        result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
        return result;
    }
}
