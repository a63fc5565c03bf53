// Stand-in for SDL's Java layer (org.libsdl.app.SDLActivity): no registry serves it. It does what
// SDL does for the app's code to run (context, an edge-to-edge window, surface creation through
// createSDLSurface, showing it, lifecycle) and loads no native library; the native game client
// is not part of this build.
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class SDLActivity extends Activity {
    public static boolean mBrokenLibraries;

    public static Context getContext() {
        return SDL.getContext();
    }

    public String[] getLibraries() {
        return new String[0];
    }

    public String[] getArguments() {
        return new String[0];
    }

    public SDLSurface createSDLSurface(Context context) {
        return new SDLSurface(context);
    }

    public void setOrientationBis(int w, int h, boolean resizable, String hint) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBrokenLibraries = false;
        SDL.setContext(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The game draws edge to edge: the window's insets reach the surface unconsumed.
            getWindow().setDecorFitsSystemWindows(false);
        }
        setContentView(createSDLSurface(this));
    }
}
