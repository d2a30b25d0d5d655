package c.c.a;

import c.c.a.e0.a_2;
import c.c.a.e0.c_2;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adapts {@link AtomicLong} through the wrapped adapter for its long value.
 */
public final class h extends z {

  public final z a;

  public h(z delegate) {
    this.a = delegate;
  }

  @Override public Object a(a_2 in) {
    Number value = (Number)a.a(in);
    // longValue copies the number at read time into a new AtomicLong.
    return new AtomicLong(value.longValue());
  }

  @Override public void a(c_2 out, Object o) throws IOException {
    // Writes the snapshot from get(), boxed as Long, through the wrapped adapter.
    a.a(out, ((AtomicLong) o).get());
  }
}
