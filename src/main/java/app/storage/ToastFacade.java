package app.storage;

import android.app.Activity;
import android.widget.Toast;

/**
 * {@link android.widget.Toast} facade.
 */

public abstract class ToastFacade {

    /**
     * Each subclass decides how toasts are built and shown. Callers depend only on these methods.
     */
    public abstract Toast makeToast(int flavor,int gravity, int xOffset, float marginX);

    public abstract void cancel();

    public abstract void showText( String value, int xOffset,int yOffset);

    public abstract void setGravity( int gravity, int xOffset,int yOffset);

    public abstract void setGravityOffset( int gravity,int xOffset,int yOffset, float marginX);

    public abstract void showTextOffset( String value, int type, int gravity, float marginX);

    /**
     * Supplies the Activity that the implementation works against.
     */
    public abstract void attachActivity( Activity activity );
}
