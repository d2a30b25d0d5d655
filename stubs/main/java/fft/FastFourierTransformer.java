package fft;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.TransformType;

/**
 * Stand-in that opens what Commons Math 3's FastFourierTransformer keeps private, under its own
 * names: the normalization it was made with, the root-of-unity tables and the scaling of a
 * result.
 */
public class FastFourierTransformer extends org.apache.commons.math3.transform.FastFourierTransformer {
    /** cos(2π/2^k) and -sin(2π/2^k), indexed by k. */
    public static final double[] W_SUB_N_R = new double[63];
    public static final double[] W_SUB_N_I = new double[63];

    static {
        for (int k = 0; k < W_SUB_N_R.length; k++) {
            W_SUB_N_R[k] = Math.cos(2 * Math.PI / Math.pow(2, k));
            W_SUB_N_I[k] = -Math.sin(2 * Math.PI / Math.pow(2, k));
        }
    }

    public final DftNormalization normalization;

    public FastFourierTransformer(DftNormalization normalization) {
        super(normalization);
        this.normalization = normalization;
    }

    /** Scales a transform in place: standard leaves forward as is and divides inverse by n, unitary divides both by √n. */
    public static void normalizeTransformedData(double[][] dataRI, DftNormalization normalization, TransformType type) {
        int n = dataRI[0].length;
        double scale;
        if (normalization == DftNormalization.STANDARD) {
            if (type == TransformType.FORWARD) return;
            scale = 1.0 / n;
        } else {
            scale = 1.0 / Math.sqrt(n);
        }
        for (int i = 0; i < n; i++) {
            dataRI[0][i] *= scale;
            dataRI[1][i] *= scale;
        }
    }
}
