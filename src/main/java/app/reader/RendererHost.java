/*
 * Interface with no methods; the renderer casts its host to PageFlipView.
 */
package app.reader;

public interface RendererHost {
}
