package d.a.a.a.c;

import d.a.a.a.c.i.d_2;

import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.util.LocalizedFormats;

/**
 * Stand-in for the outside maths library's illegal argument, on Commons Math 3's.
 */
public class b_2 extends MathIllegalArgumentException {
    public b_2(d_2 kind, Object... args) {
        super(LocalizedFormats.valueOf(kind.name()), args);
    }
}
