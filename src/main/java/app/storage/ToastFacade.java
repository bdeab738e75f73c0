/*
 * Declares toast operations for a subclass to implement. Text is given either as a String or as an
 * int, together with type and duration ints and, for some operations, a float offset.
 * attachActivity hands the implementation an Activity.
 */
package app.storage;

import android.app.Activity;
import android.widget.Toast;

/**
 * {@link android.widget.Toast} facade.
 */

public abstract class ToastFacade {

    public abstract Toast makeToast(int textId,int type, int duration, float yOffset);

    public abstract void cancel();

    public abstract void showText( String message, int type,int duration);

    public abstract void setGravity( int message, int type,int duration);

    public abstract void setGravityOffset( int message,int type,int duration, float yOffset);

    public abstract void showTextOffset( String message, int type, int duration, float offset);

    public abstract void attachActivity( Activity activity );
}
