package app.sharing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.appbar.AppBarLayout;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Loads vector drawables, plain or tinted, and formats durations for list labels.
 */
public final class DrawableResources {

    private DrawableResources() {
    }

    /**
     * Each call inflates a new drawable, so changing one never affects another.
     */
    public static VectorDrawableCompat getVectorDrawable(Context context, @DrawableRes int drawableId) {
        return VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme());
    }

    /**
     * The drawable tinted with the color (or color selector) colorId.
     */
    public static VectorDrawableCompat getTintedDrawable(Context context, @ColorRes int colorId, @DrawableRes int drawableId) {
        VectorDrawableCompat drawable = getVectorDrawable(context, drawableId);
        if (drawable != null) {
            drawable.setTintList(ContextCompat.getColorStateList(context, colorId));
        }
        return drawable;
    }

    /**
     * duration, given in sourceUnit, rounded to whole precisionUnit: "1:05:07" or "5:07" for
     * SECONDS, "1:05 h" or "5 min" for MINUTES.
     */
    public static String formatDuration(Context context, TimeUnit sourceUnit, long duration, TimeUnit precisionUnit) {
        long seconds = Math.round(sourceUnit.toMillis(duration) / 1000.0);
        if (precisionUnit == TimeUnit.SECONDS) {
            long hours = seconds / 3600;
            return hours > 0
                    ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60)
                    : String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
        }
        long minutes = Math.round(seconds / 60.0);
        return minutes >= 60
                ? String.format(Locale.getDefault(), "%d:%02d h", minutes / 60, minutes % 60)
                : String.format(Locale.getDefault(), "%d min", minutes);
    }

    /**
     * For a view inside an AppBarLayout; other views are left as they are.
     */
    public static void setScrollFlags(View toolbar, int flags) {
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        if (params instanceof AppBarLayout.LayoutParams) {
            ((AppBarLayout.LayoutParams) params).setScrollFlags(flags);
            toolbar.setLayoutParams(params);
        }
    }
}
