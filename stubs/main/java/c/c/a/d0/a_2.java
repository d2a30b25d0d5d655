package c.c.a.d0;

/**
 * Stand-in for the outside JSON library's type token (a type only).
 */
public class a_2<T> {
}
