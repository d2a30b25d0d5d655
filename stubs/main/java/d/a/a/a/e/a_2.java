package d.a.a.a.e;

/**
 * Stand-in for the outside maths library's transform normalization, named as Commons Math 3's
 * DftNormalization.
 */
public enum a_2 {
    STANDARD, UNITARY
}
