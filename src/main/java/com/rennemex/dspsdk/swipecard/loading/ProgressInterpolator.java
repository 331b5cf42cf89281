package com.rennemex.dspsdk.swipecard.loading;

/**
 * Ease-in-out progress: the cubic Bézier (0.4, 0) (0.2, 1) from (0, 0) to (1, 1), sampled at 101
 * evenly spaced points when the class loads.
 */
class ProgressInterpolator extends FloatArrayInterpolator {

    private static final float[] VALUES = sample(101);

    public ProgressInterpolator() {
        super(VALUES);
    }

    private static float[] sample(int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            float x = (float) i / (count - 1);
            // Bisection on the curve parameter t, since x(t) rises monotonically.
            float lo = 0f, hi = 1f, t = x;
            for (int n = 0; n < 30; n++) {
                t = (lo + hi) / 2;
                if (bezier(t, 0.4f, 0.2f) < x) {
                    lo = t;
                } else {
                    hi = t;
                }
            }
            values[i] = bezier(t, 0f, 1f);
        }
        return values;
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1 - t;
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
