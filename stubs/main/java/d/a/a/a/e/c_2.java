package d.a.a.a.e;

/**
 * Stand-in for the outside maths library's transform direction, named as Commons Math 3's
 * TransformType.
 */
public enum c_2 {
    FORWARD, INVERSE
}
