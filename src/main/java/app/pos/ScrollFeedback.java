package app.pos;

/** Scroll feedback hooks (haptics at a scroll limit and while scrolling); PosHelper's are no-ops. */
public interface ScrollFeedback {
    void onScrollLimit(int inputDeviceId, int source, int axis, boolean isStart);

    void onScrollProgress(int inputDeviceId, int source, int axis, int deltaInPixels);
}
