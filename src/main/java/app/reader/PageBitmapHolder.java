/*
 * Builds and draws one page of the curl view as a mesh held in three direct float buffers:
 * positions, colours and texture coordinates. setRect and setMirrored set the four corners, then
 * finish lays them flat or setCurl rebuilds the mesh around the cylinder; both rewrite the buffers
 * and the front and back vertex counts under this object's lock, and draw reads them as triangle
 * strips under the same lock. When the cache is dirty, draw uploads new textures and then calls
 * finish, so the mesh turns flat again until the next setCurl. Vertices are PageTransforms taken
 * from and returned to a preallocated pool, so building a curl allocates none.
 */
package app.reader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * One page of the curl view as an OpenGL ES 1 mesh: a rectangle (setRect) textured with the front
 * and back bitmaps of its BitmapCache2 (index 1 front, 2 back), flat (finish) or rolled around a
 * cylinder of the given radius whose axis runs through point, across the direction dir (setCurl).
 * The rectangle is cut by scan lines parallel to the axis; vertices past the curl lie flipped on
 * the other side. Vertices are PageTransforms: posX/posY/skew are x/y/z, scaleX/scaleY the texture
 * coordinates, mode the colour and alpha the shading factor.
 */
class PageBitmapHolder {
    /**
     * At least 1; with exactly 1 the loop in setCurl adds no interior scan lines, so the page
     * folds straight over with no cylinder part.
     */
    private final int maxCurlSplits;
    /**
     * X positions (Double) of the scan lines in the rotated frame, from 0 down to past the
     * leftmost corner.
     */
    private final ObjectBuffer scanLines;
    /**
     * Vertices of the current scan area, queued in strip order until they are written to the
     * buffers.
     */
    private final ObjectBuffer outputVertices;
    private final ObjectBuffer rotatedVertices;
    private final ObjectBuffer intersections;
    /**
     * Pool of 11 free vertices: up to 7 queued per scan area plus the 4 rotated corners. Vertices
     * are taken with removeAt(0) and handed back with add.
     */
    private final ObjectBuffer tempVertices;
    private final PageTransform[] rectangle = new PageTransform[4];
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer colorBuffer;
    private final FloatBuffer texCoordBuffer;
    /**
     * Vertices in the buffers, front first and then back; draw depends on this order.
     */
    private int frontCount;
    private int backCount;
    private boolean mirrored;
    /**
     * Null means draw must generate new texture names before uploading.
     */
    private int[] textureIds;
    private boolean hasBackTexture;
    /**
     * Passed to cache.getBitmap in draw; texture() scales texture coordinates by their right and
     * bottom.
     */
    private final RectF frontRect = new RectF();
    private final RectF backRect = new RectF();
    private final BitmapCache2 cache = new BitmapCache2();

    PageBitmapHolder(int maxCurlSplits) {
        this.maxCurlSplits = maxCurlSplits < 1 ? 1 : maxCurlSplits;
        this.scanLines = new ObjectBuffer(this, this.maxCurlSplits + 2);
        this.outputVertices = new ObjectBuffer(this, 7);
        this.rotatedVertices = new ObjectBuffer(this, 4);
        this.intersections = new ObjectBuffer(this, 2);
        this.tempVertices = new ObjectBuffer(this, 7 + 4);
        for (int i = 0; i < 7 + 4; i++) this.tempVertices.add(new PageTransform(this));
        for (int i = 0; i < 4; i++) this.rectangle[i] = new PageTransform(this);
        // Four corners, two crossings per scan line and two per split; e.g. 10 splits give 26
        // vertices, so 78 position, 104 colour and 52 texture floats.
        int maxVertices = 4 + 2 + 2 * this.maxCurlSplits;
        this.vertexBuffer = floats(maxVertices * 3);
        this.colorBuffer = floats(maxVertices * 4);
        this.texCoordBuffer = floats(maxVertices * 2);
        // Leaves the buffers holding a flat page before the first draw.
        setMirrored(false);
        finish();
    }

    private static FloatBuffer floats(int n) {
        // Four bytes per float, in native byte order, as GL reads client arrays from direct
        // buffers.
        ByteBuffer b = ByteBuffer.allocateDirect(n * 4);
        b.order(ByteOrder.nativeOrder());
        FloatBuffer f = b.asFloatBuffer();
        f.position(0);
        return f;
    }

    BitmapCache2 getCache() {
        return this.cache;
    }

    /** Mirrored pages show their back texture, left to right reversed (a page turned over). */
    void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
        // Swapping left and right flips the page horizontally: corner 0 samples u=1 and corner 2
        // samples u=0.
        if (mirrored) setTexCoords(1f, 0f, 0f, 1f);
        else setTexCoords(0f, 0f, 1f, 1f);
    }

    private void setTexCoords(float left, float top, float right, float bottom) {
        // Corner order is 0 top-left, 1 bottom-left, 2 top-right, 3 bottom-right, so the flat
        // strip draws triangles (0,1,2) and (1,2,3).
        this.rectangle[0].scaleX = left;
        this.rectangle[0].scaleY = top;
        this.rectangle[1].scaleX = left;
        this.rectangle[1].scaleY = bottom;
        this.rectangle[2].scaleX = right;
        this.rectangle[2].scaleY = top;
        this.rectangle[3].scaleX = right;
        this.rectangle[3].scaleY = bottom;
    }

    void setRect(RectF r) {
        this.rectangle[0].posX = r.left;
        this.rectangle[0].posY = r.top;
        this.rectangle[1].posX = r.left;
        this.rectangle[1].posY = r.bottom;
        this.rectangle[2].posX = r.right;
        this.rectangle[2].posY = r.top;
        this.rectangle[3].posX = r.right;
        this.rectangle[3].posY = r.bottom;
    }

    /** The GL textures belong to a lost context: make new ones at the next draw. */
    void clear() {
        this.textureIds = null;
    }

    /** Lays the page flat. */
    synchronized void finish() {
        this.vertexBuffer.position(0);
        this.colorBuffer.position(0);
        this.texCoordBuffer.position(0);
        for (int i = 0; i < 4; i++) {
            // One pool vertex serves all four corners, since addVertex copies its values into the
            // buffers.
            PageTransform v = (PageTransform) this.tempVertices.get(0);
            v.copyFrom(this.rectangle[i]);
            v.skew = 0;
            v.alpha = 1f;
            // A mirrored page shows the back colour and the back texture area.
            texture(v, !this.mirrored);
            addVertex(v);
        }
        this.frontCount = 4;
        this.backCount = 0;
        this.vertexBuffer.position(0);
        this.colorBuffer.position(0);
        this.texCoordBuffer.position(0);
    }

    // scales the unit texture coordinates to the used part of the front or back texture
    private void texture(PageTransform v, boolean front) {
        RectF r = front ? this.frontRect : this.backRect;
        // E.g. a unit coordinate of 1 with frontRect.right at 0.8 becomes 0.8.
        v.scaleX *= r.right;
        v.scaleY *= r.bottom;
        v.mode = this.cache.getColor(front ? 1 : 2);
    }

    private static void translate(PageTransform v, double dx, double dy) {
        v.posX += dx;
        v.posY += dy;
    }

    /**
     * Rolls the page: point lies on the curl axis, dir is the unit vector across the axis toward
     * the part that is rolled up, radius the radius of the cylinder.
     */
    synchronized void setCurl(PointF point, PointF dir, double radius) {
        this.vertexBuffer.position(0);
        this.colorBuffer.position(0);
        this.texCoordBuffer.position(0);
        // Clamping keeps acos defined when rounding pushes dir.x just past ±1; acos only yields 0
        // to π, so the sign of dir.y picks the direction of rotation.
        double curlAngle = Math.acos(Math.max(-1, Math.min(1, dir.x)));
        curlAngle = dir.y > 0 ? -curlAngle : curlAngle;

        // the rectangle moved to the curl point and turned so the curl runs along +x, sorted by x
        // (then y), largest first
        this.tempVertices.addAll(this.rotatedVertices);
        this.rotatedVertices.clear();
        for (int i = 0; i < 4; i++) {
            PageTransform v = (PageTransform) this.tempVertices.removeAt(0);
            v.copyFrom(this.rectangle[i]);
            v.skew = 0;
            v.alpha = 1f;
            translate(v, -point.x, -point.y);
            v.rotate(-curlAngle);
            // Insertion sort by descending x, ties broken by larger y, so index 0 is the rightmost
            // corner and index 3 the leftmost.
            int j = 0;
            for (; j < this.rotatedVertices.size(); j++) {
                PageTransform v2 = (PageTransform) this.rotatedVertices.get(j);
                if (v.posX > v2.posX) break;
                if (v.posX == v2.posX && v.posY > v2.posY) break;
            }
            this.rotatedVertices.insert(j, v);
        }
        // the four edges as index pairs; 2 and 3 may have to swap to stay opposite corners of 0
        int[][] lines = {{0, 1}, {0, 2}, {1, 3}, {2, 3}};
        PageTransform v0 = (PageTransform) this.rotatedVertices.get(0);
        PageTransform v2 = (PageTransform) this.rotatedVertices.get(2);
        PageTransform v3 = (PageTransform) this.rotatedVertices.get(3);
        double dist2 = Math.hypot(v0.posX - v2.posX, v0.posY - v2.posY);
        double dist3 = Math.hypot(v0.posX - v3.posX, v0.posY - v3.posY);
        // If corner 2 is farther from corner 0 than corner 3, then 2 is its diagonal opposite, so
        // the edges become 0-1, 0-3, 1-2 and 2-3. Each pair keeps its larger-x corner first, as
        // intersect expects.
        if (dist2 > dist3) {
            lines[1][1] = 3;
            lines[2][1] = 2;
        }

        this.frontCount = 0;
        this.backCount = 0;
        // Half the cylinder's circumference: the length of page that wraps over it, e.g. 62.8 for
        // radius 20.
        double curlLength = Math.PI * radius;
        this.scanLines.clear();
        this.scanLines.add(0.0);
        // E.g. 3 splits and radius 20 give lines at 0, -31.4 and -62.8, and then one just left of
        // the leftmost corner. Positive x stays flat, and x between 0 and -curlLength lies on the
        // cylinder.
        for (int i = 1; i < this.maxCurlSplits; i++) this.scanLines.add((-curlLength * i) / (this.maxCurlSplits - 1));
        this.scanLines.add(((PageTransform) this.rotatedVertices.get(3)).posX - 1);
        // The first scan area runs from 0 to just past the rightmost corner; each later area ends
        // at the previous line.
        double scanXmax = ((PageTransform) this.rotatedVertices.get(0)).posX + 1;

        for (int i = 0; i < this.scanLines.size(); i++) {
            double scanXmin = (Double) this.scanLines.get(i);
            // corners of the page inside this scan area
            for (int j = 0; j < this.rotatedVertices.size(); j++) {
                PageTransform v = (PageTransform) this.rotatedVertices.get(j);
                // A corner in this area is placed together with the edge crossing at its own x.
                // The crossing with larger y comes first, so the strip alternates upper and lower
                // points. With more than one crossing, the corner and its crossings go back to the
                // pool unused.
                if (v.posX >= scanXmin && v.posX <= scanXmax) {
                    PageTransform n = (PageTransform) this.tempVertices.removeAt(0);
                    n.copyFrom(v);
                    ObjectBuffer cut = intersect(lines, n.posX);
                    if (cut.size() == 1 && ((PageTransform) cut.get(0)).posY > v.posY) {
                        this.outputVertices.addAll(cut);
                        this.outputVertices.add(n);
                    } else if (cut.size() <= 1) {
                        this.outputVertices.add(n);
                        this.outputVertices.addAll(cut);
                    } else {
                        this.tempVertices.add(n);
                        this.tempVertices.addAll(cut);
                    }
                }
            }
            // where the scan line crosses the page edges, upper one first
            ObjectBuffer cut = intersect(lines, scanXmin);
            // With a single crossing the line runs through a corner, which the corner pass above
            // already placed, so it goes back to the pool.
            if (cut.size() == 2) {
                PageTransform a = (PageTransform) cut.get(0);
                PageTransform b = (PageTransform) cut.get(1);
                if (a.posY < b.posY) {
                    this.outputVertices.add(b);
                    this.outputVertices.add(a);
                } else {
                    this.outputVertices.addAll(cut);
                }
            } else if (cut.size() != 0) {
                this.tempVertices.addAll(cut);
            }

            while (this.outputVertices.size() > 0) {
                PageTransform v = (PageTransform) this.outputVertices.removeAt(0);
                // Handed back to the pool at once; addVertex copies its values during this same
                // pass.
                this.tempVertices.add(v);
                boolean front;
                // Area 0 lies right of the axis and is never curled.
                if (i == 0) {
                    // not reached by the curl: flat
                    front = true;
                    this.frontCount++;
                } else if (i == this.scanLines.size() - 1 || curlLength == 0) {
                    // past the curl: flat again, turned over on top
                    v.posX = -(curlLength + v.posX);
                    v.skew = 2 * radius;
                    front = false;
                    this.backCount++;
                } else {
                    // on the cylinder
                    double rotY = Math.PI * (v.posX / curlLength);
                    v.posX = radius * Math.sin(rotY);
                    v.skew = radius - (radius * Math.cos(rotY));
                    v.alpha = (float) (.1f + .9f * Math.sqrt(Math.sin(rotY) + 1));
                    // From the cylinder's top onward the page faces down, so these vertices count
                    // as back; since scanning runs right to left, all front vertices are written
                    // before all back ones.
                    if (v.skew >= radius) {
                        front = false;
                        this.backCount++;
                    } else {
                        front = true;
                        this.frontCount++;
                    }
                }
                texture(v, front != this.mirrored);
                // Undoes the translation and rotation of the corners, in reverse order.
                v.rotate(curlAngle);
                translate(v, point.x, point.y);
                addVertex(v);
            }
            scanXmax = scanXmin;
        }
        this.vertexBuffer.position(0);
        this.colorBuffer.position(0);
        this.texCoordBuffer.position(0);
    }

    // the points where the edges cross the line x = scanX (the edges run from larger to smaller x)
    private ObjectBuffer intersect(int[][] lines, double scanX) {
        // The result list is reused on each call, so callers consume it before calling again.
        this.intersections.clear();
        for (int[] line : lines) {
            PageTransform v1 = (PageTransform) this.rotatedVertices.get(line[0]);
            PageTransform v2 = (PageTransform) this.rotatedVertices.get(line[1]);
            // Strict tests leave out edges that merely touch scanX at an end. E.g. ends at x 0 and
            // 10 with scanX 4 give c = 0.4, which interpolates y and the texture coordinates.
            if (v1.posX > scanX && v2.posX < scanX) {
                double c = (scanX - v2.posX) / (v1.posX - v2.posX);
                PageTransform n = (PageTransform) this.tempVertices.removeAt(0);
                n.copyFrom(v2);
                n.posX = scanX;
                n.posY += (v1.posY - v2.posY) * c;
                n.scaleX += (v1.scaleX - v2.scaleX) * c;
                n.scaleY += (v1.scaleY - v2.scaleY) * c;
                this.intersections.add(n);
            }
        }
        return this.intersections;
    }

    private void addVertex(PageTransform v) {
        this.vertexBuffer.put((float) v.posX);
        this.vertexBuffer.put((float) v.posY);
        this.vertexBuffer.put((float) v.skew);
        // Shading scales only red, green and blue; the colour's own alpha is kept.
        this.colorBuffer.put(v.alpha * Color.red(v.mode) / 255f);
        this.colorBuffer.put(v.alpha * Color.green(v.mode) / 255f);
        this.colorBuffer.put(v.alpha * Color.blue(v.mode) / 255f);
        this.colorBuffer.put(Color.alpha(v.mode) / 255f);
        this.texCoordBuffer.put((float) v.scaleX);
        this.texCoordBuffer.put((float) v.scaleY);
    }

    synchronized void draw(GL10 gl) {
        // Texture names are made once per GL context, with nearest filtering and clamped edges.
        if (this.textureIds == null) {
            this.textureIds = new int[2];
            gl.glGenTextures(2, this.textureIds, 0);
            for (int id : this.textureIds) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            }
        }
        if (this.cache.isDirty()) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[0]);
            Bitmap texture = this.cache.getBitmap(this.frontRect, 1);
            if (texture != null) {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
                // texImage2D copies the pixels into GL, so the bitmap can be recycled here.
                texture.recycle();
            }
            this.hasBackTexture = this.cache.hasChanged();
            if (this.hasBackTexture) {
                gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[1]);
                texture = this.cache.getBitmap(this.backRect, 2);
                if (texture != null) {
                    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
                    texture.recycle();
                }
            } else {
                // With no separate back image, back coordinates reuse the front texture's area.
                this.backRect.set(this.frontRect);
            }
            this.cache.reset();
            // New texture rects change the texture coordinates, so the mesh is rebuilt, flat.
            finish();
        }
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, this.texCoordBuffer);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, this.vertexBuffer);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, this.colorBuffer);
        // front: coloured, then textured
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.frontCount);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[!this.mirrored || !this.hasBackTexture ? 0 : 1]);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, this.frontCount);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        // back: the strip goes on from the last two front vertices
        int backStart = Math.max(0, this.frontCount - 2);
        int count = this.frontCount + this.backCount - backStart;
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, backStart, count);
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureIds[this.mirrored || !this.hasBackTexture ? 0 : 1]);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, backStart, count);
        gl.glDisable(GL10.GL_BLEND);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
