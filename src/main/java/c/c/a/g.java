package c.c.a;

import c.c.a.e0.a_2;
import c.c.a.e0.b_2;
import c.c.a.e0.c_2;
import java.io.IOException;

/**
 * Adapts {@code Long} values; they are written as strings.
 */
public final class g extends z {

  /**
   * The non-null value from in.n() is returned without conversion.
   */
  @Override public Object a(a_2 in) {
    if(in.s() == b_2.NULL) {
      in.p();
      return null;
    }
    return in.n();
  }

  /**
   * Writes the number via toString, so 42L goes out as "42"; null goes through out.g().
   */
  @Override public void a(c_2 out, Object o) throws IOException {
    Number value = (Number) o;
    if(value == null) out.g();
    else out.c(value.toString());
  }
}
