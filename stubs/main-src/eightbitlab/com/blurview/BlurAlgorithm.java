/* Stand-in for the BlurView library (see BlurView): how a BlurView would blur. */
package eightbitlab.com.blurview;

public interface BlurAlgorithm {
}
