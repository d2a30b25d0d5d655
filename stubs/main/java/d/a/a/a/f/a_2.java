package d.a.a.a.f;

import org.apache.commons.math3.util.FastMath;

/**
 * Stand-in for the outside maths library's fast maths, on Commons Math 3's FastMath.
 */
public class a_2 {
    /** The smaller. */
    public static int b(int a, int b) {
        return FastMath.min(a, b);
    }
}
