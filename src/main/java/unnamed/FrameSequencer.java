package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds a fixed array of actors and switches the current one only during paint, so requests made
 * between frames take effect on the next repaint.
 */
public final class FrameSequencer {
    public Actor[] frames = null;
    private int currentIndex = -1;
    public int pendingIndex = -1;
    public boolean repaintEnabled = false;
    private long deadlineMillis = -1;

    /**
     * Stores the actor at index and, when a timer is given, copies its settings into the actor's
     * own timer instead of replacing the timer object.
     */
    public final void setFrame(int index, Actor actor, FrameTimer timer) {
        if (frames == null || actor == null || index < 0 || index >= frames.length) {
            return;
        }

        if (actor.equals(frames[index])) {
            return;
        }

        if (frames[index] != null) {
            frames[index] = null;
        }

        frames[index] = actor;

        if (timer != null) {
            FrameTimer target = frames[index].timer;
            FrameTimer source = timer;
            target.delayMs = source.delayMs;
            target.loops = source.loops;
            target.onEnter = source.onEnter;
            target.scheduleNext = source.scheduleNext;
            target.removeOnEnd = source.removeOnEnd;
            target.resetFlags = source.resetFlags;
        }
    }

    public final int getCurrentIndex() {
        return (frames == null || currentIndex < 0) ? -1 : currentIndex;
    }

    public final void startEffect(int flagBitIndex) {
        // Effect calls are ignored while a switch is pending, so they never land on an actor that
        // paint is about to replace.
        if (frames == null || pendingIndex >= 0 || currentIndex < 0 || frames[currentIndex] == null) {
            return;
        }
        // Flag bits are numbered from 16 upwards.
        frames[currentIndex].flags |= (1 << (flagBitIndex - 16));
        frames[currentIndex].handleKey(flagBitIndex);
    }

    public final void stopEffect(int flagBitIndex) {
        if (frames == null || pendingIndex >= 0 || currentIndex < 0 || frames[currentIndex] == null) {
            return;
        }
        frames[currentIndex].flags &= ~(1 << (flagBitIndex - 16));
        frames[currentIndex].keyReleased(flagBitIndex);
    }

    public final void resetDeadline() {
        if (frames == null || pendingIndex >= 0 || currentIndex < 0 || frames[currentIndex] == null) {
            return;
        }
        deadlineMillis = -1;
        frames[currentIndex].onVisibilityChanged(true);
    }

    public final void advance() {
        if (frames == null || pendingIndex >= 0 || currentIndex < 0 || frames[currentIndex] == null) {
            return;
        }
        frames[currentIndex].loadImages(true);
        if (frames[currentIndex].timer.resetFlags) {
            frames[currentIndex].flags = 0;
        }
        if (frames[currentIndex].timer.scheduleNext) {
            scheduleDeadline();
        }
    }

    public final void paint(Graphics graphics) {
        if (frames == null) {
            return;
        }
        // A pending index is consumed here: the old actor is deactivated or dropped according to
        // its own timer, then the new one becomes current.
        if (pendingIndex >= 0) {
            deadlineMillis = -1;
            if (currentIndex >= 0 && frames[currentIndex] != null) {
                if (frames[currentIndex].timer.onEnter) {
                    frames[currentIndex].onVisibilityChanged(false);
                }
                if (frames[currentIndex].timer.removeOnEnd) {
                    frames[currentIndex] = null;
                }
            }
            // An out-of-range or empty pending slot leaves currentIndex unchanged, but the request
            // is still cleared below.
            if (pendingIndex < frames.length && frames[pendingIndex] != null) {
                currentIndex = pendingIndex;
                if (frames[pendingIndex].timer.resetFlags) {
                    frames[pendingIndex].flags = 0;
                }
                if (frames[pendingIndex].timer.onEnter) {
                    frames[pendingIndex].loadImages(false);
                }
                // The deadline starts only after the first paint, so the delay counts from the
                // moment the actor is drawn.
                if (repaintEnabled) {
                    frames[pendingIndex].paint(graphics);
                    scheduleDeadline();
                }
            }
            pendingIndex = -1;
        } else if (currentIndex >= 0 && deadlineMillis >= 0) {
            long nowMillis = System.currentTimeMillis();
            // Comparing the difference instead of the two values keeps the test correct if the
            // clock value wraps.
            if (deadlineMillis - nowMillis < 0L) {
                if (frames[currentIndex].timer.loops) {
                    frames[currentIndex].paint(graphics);
                    scheduleDeadline();
                } else {
                    deadlineMillis = -1;
                }
            }
        }
    }

    private void scheduleDeadline() {
        deadlineMillis = System.currentTimeMillis() + frames[currentIndex].timer.delayMs;
    }
}
