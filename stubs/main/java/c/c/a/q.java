package c.c.a;

/**
 * Stand-in for the outside JSON library's null element; {@link j} writes it as Gson's JsonNull.
 */
public final class q {
    public static final q a = new q();
}
