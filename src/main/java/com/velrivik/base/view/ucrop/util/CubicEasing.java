/*
 * Static cubic curves that map elapsed time to a value which begins at start and moves by end over
 * duration.
 */
package com.velrivik.base.view.ucrop.util;

/**
 * A cubic easing function.
 */
public final class CubicEasing {

    public static float easeOut(float time, float start, float end, float duration) {
        float f = time / duration - 1.0F;
        // When time is 0, f is -1 and the result is start; when time equals duration, f is 0 and
        // the result is start plus end, so end is the total change.
        return end * (f * f * f + 1.0F) + start;
    }

    public static float easeIn(float time, float start, float end, float duration) {
        float f = time / duration;
        return end * f * f * f + start;
    }

    public static float easeInOut(float time, float start, float end, float duration) {

        float f;

        // Time is scaled to 0..2: below 1 the first half eases in to end/2, and from 1 the shifted
        // second half eases out to the full end.
        time /= duration / 2.0F;
        end /= 2.0F;

        if (time < 1.0F) {
            f = end * time * time * time;
        } else {
            time -= 2.0F;
            f = end * (time * time * time + 2.0F);
        }

        return f + start;
    }
}
