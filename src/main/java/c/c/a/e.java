package c.c.a;

import c.c.a.e0.a_2;
import c.c.a.e0.b_2;
import c.c.a.e0.c_2;
import java.io.IOException;

/**
 * Adapts {@code Double} values; outgoing values are checked with {@link j#a(double)}.
 */
public class e extends z {

    public e(j gson) {}

    @Override
    public Object a(a_2 in) {
        // A b_2.NULL token is consumed with in.p() and read as null.
        if (in.s() == b_2.NULL) {
            in.p();
            return null;
        }
        return in.l();
    }


    @Override
    public void a(c_2 out, Object o) throws IOException {
        Number value = (Number) o;
        if( value == null) out.g();
        else {
            // The check runs before out.a, so nothing is written for a value it rejects.
            j.a(value.doubleValue());
            out.a(value);
        }
    }
}
