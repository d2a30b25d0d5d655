package c.c.a.e0;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the outside JSON library's writer: Gson's JsonWriter.
 */
public class c_2 extends JsonWriter {
    public c_2(Writer out) {
        super(out);
    }

    public void g() throws IOException {
        nullValue();
    }

    public void a(Number value) throws IOException {
        value(value);
    }

    public void c(String value) throws IOException {
        value(value);
    }

    public void b() throws IOException {
        beginArray();
    }

    public void d() throws IOException {
        endArray();
    }
}
