package com.elravo.androidfmk.ui.listview.wheelview;

/**
 * Wheel scrolled listener interface. <br>
 * The onScrollingStarted() method is called when a wheel starts to scroll. <br>
 * The onScrollingFinished() method is called when a wheel stops scrolling <br>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scroll starts
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scroll ends   
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
