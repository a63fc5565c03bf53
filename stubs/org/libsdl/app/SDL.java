// Stand-in for SDL's Java layer (org.libsdl.app.SDL): no registry serves it. It only keeps the
// context that SDLActivity hands it, for the app's bridges to read.
package org.libsdl.app;

import android.content.Context;

public class SDL {
    private static Context context;

    static void setContext(Context value) {
        context = value;
    }

    public static Context getContext() {
        return context;
    }
}
