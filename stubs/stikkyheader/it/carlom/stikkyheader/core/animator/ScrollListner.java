// Stand-in for it.carlom.stikkyheader.core.animator.ScrollListner: hears how far the sticky header has collapsed.
package it.carlom.stikkyheader.core.animator;

public interface ScrollListner {
    /** The header's current translation in pixels (0 when fully shown, negative as it collapses). */
    void value(int val);

    void maxHeightReached();

    void minimumHeightReached();

    /** Collapse ratio from 0 (full header) to 1 (minimum height). */
    void scaleRation(float ration);
}
