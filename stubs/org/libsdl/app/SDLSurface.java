// Stand-in for SDL's Java layer (org.libsdl.app.SDLSurface): no registry serves it. A SurfaceView
// that is its own holder's callback and its own insets listener, as SDL's is; it starts no
// native rendering.
package org.libsdl.app;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowInsets;

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback,
        View.OnApplyWindowInsetsListener {

    public SDLSurface(Context context) {
        super(context);
        getHolder().addCallback(this);
        setOnApplyWindowInsetsListener(this);
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        return insets;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
