package c.c.a;

/**
 * Yields a z<T> from a j and a c.c.a.d0.a_2<T> argument.
 */
public interface a0 {
  <T> z<T> a(j gson, c.c.a.d0.a_2<T> type);
}
