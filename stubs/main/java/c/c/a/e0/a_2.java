package c.c.a.e0;

import c.c.a.p;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.Reader;

/**
 * Stand-in for the outside JSON library's reader: Gson's JsonReader, with I/O errors unchecked.
 */
public class a_2 extends JsonReader {
    public a_2(Reader in) {
        super(in);
    }

    interface Read<T> {
        T run() throws IOException;
    }

    static <T> T unchecked(Read<T> read) {
        try {
            return read.run();
        } catch (IOException e) {
            throw new p(e);
        }
    }

    /** Peeks at the next token. */
    public b_2 s() {
        return unchecked(() -> b_2.valueOf(peek().name()));
    }

    public void p() {
        unchecked(() -> {
            nextNull();
            return null;
        });
    }

    public double l() {
        return unchecked(this::nextDouble);
    }

    public long n() {
        return unchecked(this::nextLong);
    }

    public void a() {
        unchecked(() -> {
            beginArray();
            return null;
        });
    }

    public boolean h() {
        return unchecked(this::hasNext);
    }

    public void e() {
        unchecked(() -> {
            endArray();
            return null;
        });
    }
}
