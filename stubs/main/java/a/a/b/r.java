package a.a.b;

import a.b.g.a.g;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.WeakHashMap;

/**
 * Stand-in for the outside view-model provider (one view model of each class per activity, shared
 * by every caller) and two small helpers the files call through it.
 */
public class r {
    static final WeakHashMap<g, r> providers = new WeakHashMap<>();
    final HashMap<Class<?>, p> models = new HashMap<>();

    public static synchronized r a(g activity) {
        return providers.computeIfAbsent(activity, owner -> new r());
    }

    public synchronized <T extends p> T a(Class<T> modelClass) {
        p model = models.get(modelClass);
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

    public static Float a(float value) {
        return value;
    }

    /** A Writer onto the given Appendable. */
    public static Writer a(final Appendable out) {
        if (out instanceof Writer) return (Writer) out;
        return new Writer() {
            public void write(char[] chars, int offset, int length) throws IOException {
                out.append(new String(chars, offset, length));
            }
            public void flush() {
            }
            public void close() {
            }
        };
    }
}
