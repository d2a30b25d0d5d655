package d.a.a.a.b;

import org.apache.commons.math3.complex.Complex;

/**
 * Stand-in for the outside maths library's complex number, on Commons Math 3's Complex.
 */
public class a_2 extends Complex {
    public static final a_2 e = new a_2(Double.NaN, Double.NaN);
    /** Real part, imaginary part, and whether either is NaN. */
    public final double c_4, b;
    public final boolean d_4;

    public a_2(double real, double imaginary) {
        super(real, imaginary);
        c_4 = getReal();
        b = getImaginary();
        d_4 = isNaN();
    }

    public a_2 a(double real, double imaginary) {
        return new a_2(real, imaginary);
    }

    /** The product. */
    public a_2 a(a_2 factor) {
        Complex product = multiply(factor);
        return new a_2(product.getReal(), product.getImaginary());
    }
}
