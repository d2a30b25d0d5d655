package android.arch.lifecycle;

/**
 * Stand-in for the outside view-model base class: the app's view models extend it and
 * {@link ViewModelProvider} keeps one of each per activity.
 */
public abstract class ViewModel {
}
