/*
 * Static one-call wrappers that build a segmented notification progress style and profiling
 * trigger builders. Callers reach these platform types only through this class's methods.
 */
package unnamed;

import android.app.Notification;
import android.os.ProfilingTrigger;

import java.util.ArrayList;

public abstract class ProgressStyleFactory {
    public static Notification.ProgressStyle.Segment colorSegment(Notification.ProgressStyle.Segment segment) {
        // Colors the given segment with a fixed ARGB value and returns the result of setColor, so
        // calls can be chained.
        return segment.setColor(-15104172);
    }

    public static ProfilingTrigger.Builder createProfilingBuilder() {
        // The two profiling builder methods differ only in the trigger type passed to the builder
        // constructor.
        return new ProfilingTrigger.Builder(7);
    }

    public static void setSegments(Notification.ProgressStyle progressStyle, ArrayList segmentList) {
        // setProgressSegments replaces the style's whole segment list; it does not append to it.
        progressStyle.setProgressSegments(segmentList);
    }

    public static Notification.ProgressStyle createProgressStyle() {
        return new Notification.ProgressStyle();
    }

    public static ProfilingTrigger.Builder createProfilingBuilderEight() {
        return new ProfilingTrigger.Builder(8);
    }

    public static void setPoints(Notification.ProgressStyle progressStyle, ArrayList pointList) {
        progressStyle.setProgressPoints(pointList);
    }

    public static Notification.ProgressStyle.Point createPoint(int index) {
        // The int gives the point's position along the progress range.
        return new Notification.ProgressStyle.Point(index);
    }

    public static Notification.ProgressStyle.Point colorPoint(Notification.ProgressStyle.Point point) {
        return point.setColor(-8635667);
    }

    public static Notification.ProgressStyle.Segment createSegment() {
        // Each segment created here has the same fixed length, 1000.
        return new Notification.ProgressStyle.Segment(1000);
    }

    // Kept here, not at the caller, so the caller's class never needs ProgressStyle loaded below API 36.
    public static void setStyle(Notification.Builder builder, Notification.ProgressStyle progressStyle) {
        builder.setStyle(progressStyle);
    }

    public static Notification.ProgressStyle markStyledByProgress(Notification.ProgressStyle progressStyle) {
        // Turns on styling of segments and points according to whether they lie before or after
        // the current progress.
        return progressStyle.setStyledByProgress(true);
    }
}
