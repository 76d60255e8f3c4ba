/*
 * Wraps one Android Context in a public mutable field, set at construction.
 */
package com.renrimex.phcallerid.screeencallUtils;

import android.content.Context;

public final class CallUtilsContext {
    public Context context;

    public CallUtilsContext(Context context){
        this.context = context;
    }
}
