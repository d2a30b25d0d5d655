package android.arch.lifecycle;

import java.util.HashMap;

/**
 * Stand-in for the outside view-model provider: one view model of each class, the same for every
 * caller.
 */
public class ViewModelProvider {
    final HashMap<Class<?>, ViewModel> models = new HashMap<>();

    /**
     * Never cleared on activity finish, unlike the library.
     */
    public synchronized <T extends ViewModel> T get(Class<T> modelClass) {
        ViewModel model = models.get(modelClass);
        if (model == null) {
            try {
                model = modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("cannot create " + modelClass, e);
            }
            models.put(modelClass, model);
        }
        return modelClass.cast(model);
    }
}
