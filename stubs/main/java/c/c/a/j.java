package c.c.a;

import c.c.a.e0.c_2;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * Stand-in for the outside JSON library's entry class: a wrapper over Gson.
 */
public class j {
    public final Gson gson = new Gson();

    /** A JSON writer on the writer. */
    public c_2 a(Writer writer) {
        return new c_2(writer);
    }

    /** Writes JSON null. */
    public void a(q element, c_2 out) throws IOException {
        gson.toJson(JsonNull.INSTANCE, out);
    }

    public void a(Object value, Type type, c_2 out) throws IOException {
        gson.toJson(value, type, out);
    }

    public <T> T a(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /** JSON has no NaN or infinities. */
    public static void a(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            throw new IllegalArgumentException(value + " is not a valid double value as per JSON specification.");
    }
}
