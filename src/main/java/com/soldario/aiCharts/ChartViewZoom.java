/*
 * Adds two-finger pinch zooming to a chart view for one ChartArea, on its default X axis, its Y
 * axis or both. enableZooming picks the area and axes. onTouchEvent tracks the distance between
 * the first two pointers, applies a live factor while they move, and folds it into m_zoomFactor
 * when the pinch ends. Factors are clamped to between 0.01 and 1.
 */
package com.soldario.aiCharts;

import android.content.Context;
import android.view.MotionEvent;

import com.soldario.aiCharts.Base.ChartArea;

/**
 * Extension of {@link ChartView} class adding support for chart zooming.
 */
public class ChartViewZoom extends ChartView {
    
    /**
     * Finger distance at the first move of a pinch; NaN means no pinch is in progress.
     */
    private double m_touchDistance1 = Double.NaN;
    private double m_touchDistance2 = Double.NaN;
    /**
     * Factor kept from earlier pinches; each new pinch scales from it.
     */
    private double m_zoomFactor     = 1;
    private ChartArea m_zoomArea = null;
    private boolean m_zoomXAxis = false;
    private boolean m_zoomYAxis = false;
    
    //----------------------------------------------------------------------------
    /**
     * Initializes a new instance of the ChartViewZoom class.
     */
    public ChartViewZoom(Context context, int n) {
        super(context, n);
    }

    //----------------------------------------------------------------------------
    /**
     * Enables zooming of the ChartArea object, either on X axis, Y axis or both.
     */
    public void enableZooming(ChartArea zoomArea, boolean zoomXAxis, boolean zoomYAxis) {
        m_zoomArea  = zoomArea;
        m_zoomXAxis = zoomXAxis;
        m_zoomYAxis = zoomYAxis;
    }
    
    //----------------------------------------------------------------------------
    /**
     * Disables zooming enabled by enableZooming().
     */
    public void disableZooming() {
        // Only the area is cleared; the axis flags and the kept factor stay for a later
        // enableZooming.
        m_zoomArea  = null;
    }

    //----------------------------------------------------------------------------
    /**
     * Handles two-finger zoom gestures; other touch events are passed to the base view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        
        if ((m_zoomArea != null) && (ev.getPointerCount() > 1)) {
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                // Calculate distance between two touch events
                double deltaX = ev.getX(0) - ev.getX(1);
                double deltaY = ev.getY(0) - ev.getY(1);
                m_touchDistance2 = Math.sqrt(deltaX*deltaX + deltaY*deltaY);

                if (Double.isNaN(m_touchDistance1))
                    m_touchDistance1 = m_touchDistance2;
                else {
                    // Moving the fingers apart lowers the factor: a kept factor of 1, a start
                    // distance of 200 and a current distance of 400 give 0.5.
                    double factor = m_zoomFactor * m_touchDistance1 / m_touchDistance2;
                    
                    // At factor 1, pinching inward would exceed 1, so the current factor is
                    // applied again and the event is consumed.
                    if ((m_zoomFactor == 1) && (factor > 1))
                    {
                        zoomToFactor(m_zoomFactor);
                        return true;
                    }

                    zoomToFactor(factor);
                }
            }
            // Every multi-pointer event is consumed while zooming is enabled, including pointer
            // down and up events.
            handled = true;
        } else if (!Double.isNaN(m_touchDistance1)) {
            // If a second touch has been removed, apply zoom
            m_zoomFactor *= (m_touchDistance1 / m_touchDistance2);
            m_zoomFactor = validateFactor(m_zoomFactor);
            m_touchDistance1 = m_touchDistance2 = Double.NaN;
            handled = true;
        } else {
            handled = super.onTouchEvent(ev);
        }
        
        return handled;
    }
    
    //----------------------------------------------------------------------------------------------------------
    private double validateFactor(double factor) {
        // Clamps the factor to the range 0.01 to 1, so 1.4 gives 1 and 0.004 gives 0.01.
        return Math.max(Math.min(factor, 1), 0.01);
    }
    
    //----------------------------------------------------------------------------------------------------------
    private void zoomToFactor(double factor) {
        factor = validateFactor(factor);
        if (m_zoomArea != null) {
            if (m_zoomXAxis) m_zoomArea.getDefaultXAxis().getScale().zoomToFactor(factor);
            if (m_zoomYAxis) m_zoomArea.getDefaultYAxis().getScale().zoomToFactor(factor);
        }
    }
}
