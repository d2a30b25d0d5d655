package d.a.a.a.e;

import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;

/**
 * Stand-in for the outside maths library's fast Fourier transformer, on Commons Math 3's. The
 * root-of-unity tables and the scaling, which Commons Math keeps private, are computed here.
 */
public class b_2 extends FastFourierTransformer {
    /** cos(2π/2^k) and -sin(2π/2^k), indexed by k. */
    public static final double[] c = new double[63];
    public static final double[] d_4 = new double[63];

    static {
        for (int k = 0; k < c.length; k++) {
            c[k] = Math.cos(2 * Math.PI / Math.pow(2, k));
            d_4[k] = -Math.sin(2 * Math.PI / Math.pow(2, k));
        }
    }

    public final a_2 b;

    public b_2(a_2 normalization) {
        super(DftNormalization.valueOf(normalization.name()));
        b = normalization;
    }

    /** Scales a transform in place: standard leaves forward as is and divides inverse by n, unitary divides both by √n. */
    public static void a(double[][] dataRI, a_2 normalization, c_2 type) {
        int n = dataRI[0].length;
        double scale;
        if (normalization == a_2.STANDARD) {
            if (type == c_2.FORWARD) return;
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
