package c.c.a;

import c.c.a.e0.a_2;
import c.c.a.e0.c_2;

import java.io.IOException;

/**
 * Stand-in for the outside JSON library's type adapter base class.
 */
public abstract class z<T> {
    public abstract T a(a_2 in);

    public abstract void a(c_2 out, T value) throws IOException;
}
