package d.a.a.a.c;

import org.apache.commons.math3.exception.DimensionMismatchException;

/**
 * Stand-in for the outside maths library's dimension mismatch, on Commons Math 3's.
 */
public class a_2 extends DimensionMismatchException {
    public a_2(int wrong, int expected) {
        super(wrong, expected);
    }
}
