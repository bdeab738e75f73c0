/*
 * Resolves string resource ids through the Context supplied at construction.
 */
package app.core;

import android.content.Context;

import app.storage.StringProvider;

public class ResourceStringProvider implements StringProvider {
    private final Context context;

    public ResourceStringProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getString(int resId) {
        return context.getString(resId);
    }
}
