/*
 * Maps input through evenly spaced sample values with linear blending between neighbours, clamping
 * input at or past either end to 0 or 1; subclasses supply the table, which needs at least two
 * entries.
 */
package com.rennemex.dspsdk.swipecard.loading;

import android.view.animation.Interpolator;

abstract class FloatArrayInterpolator implements Interpolator {
    private final float[] values;
    private final float step;

    public FloatArrayInterpolator(float[] values) {
        this.values = values;
        this.step = 1.0f / (values.length - 1);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1.0f) {
            return 1.0f;
        }
        if (input <= 0.0f) {
            return 0.0f;
        }

        // With 5 values the step is 0.25; input 0.6 gives position 2, quantized 0.5 and weight
        // 0.4, so the result lies 40% of the way from values[2] to values[3].
        int position = Math.min((int) (input * (values.length - 1)), values.length - 2);
        float quantized = position * step;
        float diff = input - quantized;
        float weight = diff / step;

        return values[position] + weight * (values[position + 1] - values[position]);
    }
}
