package a.a.b;

/**
 * Stand-in for the outside view-model base class: the app's view models extend it and
 * {@link r} keeps one of each per activity.
 */
public abstract class p {
}
