package gr.mivilin.grid;

/**
 * Callback notified when a CustomHorizontalScrollView scrolls.
 */
public interface HorizontalScrollViewListener {

    /**
     * The scrolled view is passed so that one listener can serve several views.
     */
    public void onScrollChanged(CustomHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);

}
