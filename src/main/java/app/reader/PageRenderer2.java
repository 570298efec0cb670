/*
 * Draws a list of page holders with OpenGL ES 1.x in a y-up space that runs from -1 to 1
 * vertically and follows the surface aspect ratio horizontally. onSurfaceChanged sets up that
 * space and the projection, and updateViewport turns it, the inset fractions in bounds and the
 * mode into left and right page rectangles. Each frame advances the host's animation, clears to
 * the background color and draws the holders in list order. Each call to the host casts it to
 * PageFlipView.
 */
package app.reader;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PageRenderer2 implements GLSurfaceView.Renderer {
    private int backgroundColor;
    private RectF bounds;
    private RendererHost host;
    private RectF leftViewport;
    private int mode;
    private RectF rightViewport;
    private Vector renderables;
    private RectF viewport;
    private int viewWidth;
    private int viewHeight;

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        try {
            ((PageFlipView) this.host).updateAnimation();
            gl.glClearColor(Color.red(this.backgroundColor) / 255.0f, Color.green(this.backgroundColor) / 255.0f, Color.blue(this.backgroundColor) / 255.0f, Color.alpha(this.backgroundColor) / 255.0f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            gl.glLoadIdentity();
            // An exception from any holder is printed and ends drawing for this frame, so the
            // holders after it are skipped until the next frame.
            for (int i = 0; i < this.renderables.size(); i++) {
                ((PageBitmapHolder) this.renderables.get(i)).draw(gl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PageRenderer2(RendererHost rendererHost) {
        this.bounds = new RectF();
        this.rightViewport = null;
        this.leftViewport = null;
        this.viewport = new RectF();
        this.host = null;
        this.mode = 1;
        this.host = rendererHost;
        this.renderables = new Vector();
        this.leftViewport = new RectF();
        this.rightViewport = new RectF();
    }

    /**
     * Mode 1 makes rightViewport the inset viewport and puts an equal leftViewport just to its
     * left; mode 2 splits the inset viewport into two halves. Example: a 1000x500 surface gives a
     * viewport 4 wide and -2 high, and bounds of 0.1 on every side give an inset from -1.6 to 1.6
     * and 0.8 to -0.8, so mode 1 reports 800x400 pixels and mode 2 reports 400x400.
     */
    private void updateViewport() {
        if (this.viewport.width() == 0.0f || this.viewport.height() == 0.0f) {
            return;
        }
        if (this.mode != 1) {
            if (this.mode == 2) {
                this.rightViewport.set(this.viewport);
                this.rightViewport.left += this.viewport.width() * this.bounds.left;
                this.rightViewport.right -= this.viewport.width() * this.bounds.right;
                // viewport.height() is negative because top is 1 and bottom -1, so these lines
                // still move top down and bottom up, as the x lines move inward.
                this.rightViewport.top += this.viewport.height() * this.bounds.top;
                this.rightViewport.bottom -= this.viewport.height() * this.bounds.bottom;
                this.leftViewport.set(this.rightViewport);
                this.leftViewport.right = (this.leftViewport.right + this.leftViewport.left) * 0.5f;
                this.rightViewport.left = this.leftViewport.right;
            } else {
                return;
            }
        } else {
            this.rightViewport.set(this.viewport);
            this.rightViewport.left += this.viewport.width() * this.bounds.left;
            this.rightViewport.right -= this.viewport.width() * this.bounds.right;
            this.rightViewport.top += this.viewport.height() * this.bounds.top;
            this.rightViewport.bottom -= this.viewport.height() * this.bounds.bottom;
            this.leftViewport.set(this.rightViewport);
            this.leftViewport.offset(-this.rightViewport.width(), 0.0f);
        }
        // Both heights are negative, so the ratio is positive; each pixel size is the rectangle's
        // share of the viewport times the surface size.
        int width = (int) ((this.rightViewport.width() * this.viewWidth) / this.viewport.width());
        int height = (int) ((this.rightViewport.height() * this.viewHeight) / this.viewport.height());
        ((PageFlipView) this.host).setPageSize(width, height);
    }

    /**
     * Returns the field itself, which later updateViewport calls change in place; 1 gives the left
     * rectangle, 2 the right, and any other value null.
     */
    public RectF getViewport(int i) {
        if (i == 1) {
            return this.leftViewport;
        }
        if (i == 2) {
            return this.rightViewport;
        }
        return null;
    }

    public synchronized void setBounds(float left, float top, float right, float bottom) {
        this.bounds.left = left;
        this.bounds.top = top;
        this.bounds.right = right;
        this.bounds.bottom = bottom;
        updateViewport();
    }

    /**
     * Turns surface pixels, with the origin at top-left and y pointing down, into viewport
     * coordinates with y up: on a 1000x500 surface, (500, 250) maps to (0, 0) and (0, 0) to (-2,
     * 1).
     */
    public void mapPoint(PointF pointF) {
        pointF.x = (this.viewport.width() * pointF.x) / this.viewWidth + this.viewport.left;
        pointF.y = this.viewport.top - (((-this.viewport.height()) * pointF.y) / this.viewHeight);
    }

    public synchronized void addRenderable(PageBitmapHolder pageBitmapHolder) {
        // Removing first keeps each holder in the list once and moves it to the end, so it is
        // drawn after the others.
        removeRenderable(pageBitmapHolder);
        this.renderables.add(pageBitmapHolder);
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public synchronized void removeRenderable(PageBitmapHolder pageBitmapHolder) {
        // Repeats until remove finds no more copies, so duplicates are cleared as well.
        while (this.renderables.remove(pageBitmapHolder)) {
        }
    }

    public synchronized void setMode(int mode) {
        if (mode == 1 || mode == 2) {
            this.mode = mode;
            updateViewport();
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        this.viewWidth = width;
        this.viewHeight = height;
        // The viewport must be set before updateViewport, which returns early while it has no
        // size; 1000x500 gives x from -2 to 2 and y from -1 to 1.
        float f = (float) width / height;
        this.viewport.top = 1.0f;
        this.viewport.bottom = -1.0f;
        this.viewport.left = -f;
        this.viewport.right = f;
        updateViewport();
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, this.viewport.left, this.viewport.right, this.viewport.bottom, this.viewport.top);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eGLConfig) {
        gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_LINE_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glHint(GL10.GL_POLYGON_SMOOTH_HINT, GL10.GL_NICEST);
        gl.glEnable(GL10.GL_LINE_SMOOTH);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glDisable(GL10.GL_CULL_FACE);
        ((PageFlipView) this.host).releaseBitmaps();
    }
}
