package cn.oblaria.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test side: the host's surface for a SurfaceView under Robolectric, which has none there
 * (lockCanvas gives null, holder callbacks never fire). This shadow's holder draws on a bitmap.
 * Use it with {@code @Config(shadows = HostSurface.class)} and {@code @GraphicsMode(NATIVE)} for
 * real pixels. Once the views are laid out, {@link #show(View)} gives every SurfaceView under the
 * root a bitmap of its size and fires surfaceCreated and surfaceChanged on the main thread;
 * {@link #frame(View)} copies what the first one has posted so far.
 */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {
    /**
     * One holder per shadowed SurfaceView, kept for the view's life.
     */
    private final Holder holder = new Holder();

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** Draws what the surface shows, so that drawing the window gives the whole screen. */
    @Implementation
    protected void dispatchDraw(Canvas canvas) {
        Bitmap shown = holder.copy();
        // Nothing is drawn until show has created the surface.
        if (shown != null) {
            canvas.drawBitmap(shown, 0, 0, null);
        }
    }

    /** Creates the surfaces of every SurfaceView under root, at each view's size. */
    public static void show(View root) {
        if (root instanceof SurfaceView) {
            ((HostSurface) Shadow.extract(root)).holder.create(root.getWidth(), root.getHeight());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                show(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    /** A copy of the first surface under root, or null when none was shown. */
    public static Bitmap frame(View root) {
        if (root instanceof SurfaceView) {
            return ((HostSurface) Shadow.extract(root)).holder.copy();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Bitmap b = frame(((ViewGroup) root).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }

    static final class Holder extends FakeSurfaceHolder {
        private final ReentrantLock lock = new ReentrantLock();
        private Bitmap bitmap;

        void create(int width, int height) {
            // Replaces any earlier bitmap, then calls surfaceCreated before surfaceChanged, in the
            // platform's order.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback c : getCallbacks()) {
                c.surfaceCreated(this);
            }
            emitSurfaceChanged(android.graphics.PixelFormat.RGBA_8888, width, height);
        }

        Bitmap copy() {
            lock.lock();
            try {
                // Copies under the lock, which a drawing thread holds from lockCanvas to
                // unlockCanvasAndPost, so only posted frames are seen.
                return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Before create there is no surface: null is returned and no lock is taken, so a null
            // canvas must not be posted.
            if (bitmap == null) {
                return null;
            }
            lock.lock();
            Canvas canvas = new Canvas(bitmap);
            if (dirty != null) {
                // Pixels outside the dirty rectangle keep the previous frame.
                canvas.clipRect(dirty);
            }
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // Must be called on the same thread as the lockCanvas that returned the canvas, since
            // a ReentrantLock held by another thread throws IllegalMonitorStateException.
            lock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty frame before create.
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
