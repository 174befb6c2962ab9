// Stand-in for it.carlom.stikkyheader.core.animator.HeaderStikkyAnimator: runs the subclass's animations as the header collapses.
package it.carlom.stikkyheader.core.animator;

public abstract class HeaderStikkyAnimator {
    private final ScrollListner listener;
    private AnimatorBuilder builder;

    public HeaderStikkyAnimator(ScrollListner listener) {
        this.listener = listener;
    }

    public abstract AnimatorBuilder getAnimatorBuilder();

    /** Called by the sticky header on each scroll with the collapse ratio and the header's translation. */
    public void onScroll(float ratio, float headerTranslationY) {
        if (builder == null) {
            builder = getAnimatorBuilder();
        }
        builder.animate(ratio, headerTranslationY);
        if (listener != null) {
            listener.scaleRation(ratio);
        }
    }
}
