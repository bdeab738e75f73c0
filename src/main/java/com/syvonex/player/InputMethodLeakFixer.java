/*
 * Clears references held in private fields of the platform InputMethodManager when they point at
 * views of a given context. The constructor finds the four named fields by reflection and caches
 * them, made accessible, in an array parallel to the name list. fixInputMethod fetches the manager
 * from the application context, rescans the fields if that manager object differs from the cached
 * one, then walks the cached fields in order and sets to null each View whose context is the given
 * one. Reflection failures are only logged, so a missing field leaves its slot unused.
 */
package com.syvonex.player;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * Clears the InputMethodManager's internal view references that still point to a destroyed context.
 */
public class InputMethodLeakFixer {
    public final static String TAG = "c";
    private final String[] FIELD_NAMES = {"mCurRootView", "mServedView", "mNextServedView", "mLastSrvView"};
    /**
     * Same indexes as FIELD_NAMES; a null entry means that field was not found and is skipped.
     */
    private final Field[] cachedFields = new Field[FIELD_NAMES.length];
    private InputMethodManager inputMethodManager;

    InputMethodLeakFixer(final InputMethodManager inputMethodManager) {
        this.inputMethodManager = inputMethodManager;

        findFields(inputMethodManager, FIELD_NAMES, cachedFields);
    }

    /**
     * getDeclaredField searches only the manager's exact runtime class, not its superclasses. When
     * a lookup throws, the slot keeps whatever it held before, so a rescan never clears an earlier
     * find.
     */
    private void findFields(final InputMethodManager inputMethodManager, final String[] field_names, final Field[] fields) {
        for (int i = 0; i < field_names.length; i++) {
            Field field = null;
            try {
                field = inputMethodManager.getClass().getDeclaredField(field_names[i]);
                if (field == null) {
                    continue;
                }
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                fields[i] = field;
            }catch (Throwable throwable) {
                Log.d(TAG, "Exception occurred in findFields. ");
            }
        }
    }

    public void fixInputMethod(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = null;
        try {
            inputMethodManager = (InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Compared by identity; a different manager instance gets its fields looked up again
            // into the same array.
            if(this.inputMethodManager != inputMethodManager) {
                this.inputMethodManager = inputMethodManager;
                findFields(inputMethodManager, FIELD_NAMES, cachedFields);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (inputMethodManager == null) {
            return;
        }

        // Order matters: the walk stops at the first View whose context is not the given one, so
        // later fields are left untouched. For example, if mCurRootView belongs to another
        // activity, mServedView is never checked.
        for (int i = 0; i < cachedFields.length; i++) {
            Field field = null;
            try {
                field = cachedFields[i];
                if (field == null) {
                    continue;
                }
                Object obj = field.get(inputMethodManager);
                if (obj == null) {
                    continue;
                }

                // Values that are not Views are skipped without being cleared.
                if (obj instanceof View) {
                    final View view = (View) obj;

                    Context viewContext = view.getContext();
                    // Identity comparison, so only views created with this exact context object,
                    // such as the activity being destroyed, are cleared.
                    if (viewContext == context) {
                        field.set(inputMethodManager, null);
                    } else {
                        return;
                    }
                }
            }catch (Throwable throwable) {
                Log.d(TAG, "Exception occurred in fixInputMethod. ");
            }
        }
    }
}
