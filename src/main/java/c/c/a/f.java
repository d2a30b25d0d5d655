package c.c.a;

import c.c.a.e0.a_2;
import c.c.a.e0.b_2;
import c.c.a.e0.c_2;
import java.io.IOException;

/**
 * Adapts {@code Float} values; outgoing values are checked with {@link j#a(double)}.
 */
public class f extends z {

    public f(j gson) {}

    @Override
    public Object a(a_2 in) {
        if (in.s() == b_2.NULL) {
            in.p();
            return null;
        }
        // The value read is narrowed to float, dropping precision beyond float range.
        return (float) in.l();
    }


    @Override
    public void a(c_2 out, Object o) throws IOException {
        Number value = (Number) o;
        if(value == null) out.g();
        else {
            // Checked as its float value before out.a writes anything.
            j.a(value.floatValue());
            out.a(value);
        }
    }



}
