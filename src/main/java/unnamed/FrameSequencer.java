/*
 * Keeps a set of actors, one of them current, and forwards key, pause and resume calls to that
 * one. A switch is requested by writing pendingIndex and happens on the next paint. There the old
 * actor is let go and the new one is prepared; with repaintEnabled set, the new actor is also
 * painted and its timer started. Later paint calls repaint only after that timer's deadline
 * passes, and repaint again only if the timer loops. Every forwarding call is dropped while a
 * switch is pending or no actor is current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameSequencer {
    public Actor[] actors = null;
    /**
     * Stays -1 until paint completes a switch.
     */
    private int currentIndex = -1;
    public int pendingIndex = -1;
    public boolean repaintEnabled = false;
    /**
     * Wall-clock time of the next timed repaint; -1 when no timer is running.
     */
    private long deadlineMillis = -1;

    public final void setActor(int index, Actor actor, FrameTimer timer) {
        if (actors == null || actor == null || index < 0 || index >= actors.length) {
            return;
        }

        // Setting an equal actor again leaves its timer settings untouched.
        if (actor.equals(actors[index])) {
            return;
        }

        if (actors[index] != null) {
            actors[index] = null;
        }

        actors[index] = actor;

        // Copies the settings field by field into the actor's own timer, which must be non-null;
        // later changes to the passed timer do not reach it.
        if (timer != null) {
            FrameTimer target = actors[index].timer;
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
        return (actors == null || currentIndex < 0) ? -1 : currentIndex;
    }

    public final void pressKey(int key) {
        // Key calls are ignored while a switch is pending, so they never land on an actor that
        // paint is about to replace.
        if (actors == null || pendingIndex >= 0 || currentIndex < 0 || actors[currentIndex] == null) {
            return;
        }
        // Flag bits are numbered from 16 upwards.
        actors[currentIndex].flags |= (1 << (key - 16));
        // The bit is set before handleKey runs, so the actor already sees the key as held; key 18
        // sets bit 2 (value 4).
        actors[currentIndex].handleKey(key);
    }

    public final void releaseKey(int key) {
        if (actors == null || pendingIndex >= 0 || currentIndex < 0 || actors[currentIndex] == null) {
            return;
        }
        actors[currentIndex].flags &= ~(1 << (key - 16));
        actors[currentIndex].keyReleased(key);
    }

    public final void pause() {
        if (actors == null || pendingIndex >= 0 || currentIndex < 0 || actors[currentIndex] == null) {
            return;
        }
        // Stops timed repaints until resume schedules them again.
        deadlineMillis = -1;
        actors[currentIndex].onVisibilityChanged(true);
    }

    public final void resume() {
        if (actors == null || pendingIndex >= 0 || currentIndex < 0 || actors[currentIndex] == null) {
            return;
        }
        actors[currentIndex].loadImages(true);
        // resetFlags drops any keys still marked as held.
        if (actors[currentIndex].timer.resetFlags) {
            actors[currentIndex].flags = 0;
        }
        if (actors[currentIndex].timer.scheduleNext) {
            scheduleDeadline();
        }
    }

    public final void paint(Graphics graphics) {
        if (actors == null) {
            return;
        }
        if (pendingIndex >= 0) {
            deadlineMillis = -1;
            // The outgoing actor is told it is hidden only when onEnter is set, and removeOnEnd
            // frees its slot.
            if (currentIndex >= 0 && actors[currentIndex] != null) {
                if (actors[currentIndex].timer.onEnter) {
                    actors[currentIndex].onVisibilityChanged(false);
                }
                if (actors[currentIndex].timer.removeOnEnd) {
                    actors[currentIndex] = null;
                }
            }
            // An out-of-range or empty target leaves currentIndex unchanged.
            if (pendingIndex < actors.length && actors[pendingIndex] != null) {
                currentIndex = pendingIndex;
                if (actors[pendingIndex].timer.resetFlags) {
                    actors[pendingIndex].flags = 0;
                }
                if (actors[pendingIndex].timer.onEnter) {
                    actors[pendingIndex].loadImages(false);
                }
                // Without repaintEnabled no deadline is set, so the timer does not repaint the new
                // actor either.
                if (repaintEnabled) {
                    actors[pendingIndex].paint(graphics);
                    scheduleDeadline();
                }
            }
            // Cleared whether or not the switch happened, so a bad index is dropped rather than
            // retried.
            pendingIndex = -1;
        } else if (currentIndex >= 0 && deadlineMillis >= 0) {
            long nowMillis = System.currentTimeMillis();
            // When the deadline has passed, a non-looping timer stops without painting.
            if (deadlineMillis - nowMillis < 0L) {
                if (actors[currentIndex].timer.loops) {
                    actors[currentIndex].paint(graphics);
                    scheduleDeadline();
                } else {
                    deadlineMillis = -1;
                }
            }
        }
    }

    /**
     * Needs a valid currentIndex; the delay comes from that actor's timer.
     */
    private void scheduleDeadline() {
        deadlineMillis = System.currentTimeMillis() + actors[currentIndex].timer.delayMs;
    }
}
