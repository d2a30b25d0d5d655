package a.b.g.a;

/**
 * Stand-in for the outside fragment transaction type; {@link b_2} is the one in use.
 */
public abstract class s {
}
