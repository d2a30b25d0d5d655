package d.a.a.a.c.i;

/**
 * Stand-in for the outside maths library's message kinds, named as Commons Math 3's
 * LocalizedFormats.
 */
public enum d_2 {
    NOT_POWER_OF_TWO_CONSIDER_PADDING
}
