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

    /** Peeks at the next token. */
    public b_2 s() {
        try {
            return b_2.valueOf(peek().name());
        } catch (IOException e) {
            throw new p(e);
        }
    }

    public void p() {
        try {
            nextNull();
        } catch (IOException e) {
            throw new p(e);
        }
    }

    public double l() {
        try {
            return nextDouble();
        } catch (IOException e) {
            throw new p(e);
        }
    }

    public long n() {
        try {
            return nextLong();
        } catch (IOException e) {
            throw new p(e);
        }
    }

    public void a() {
        try {
            beginArray();
        } catch (IOException e) {
            throw new p(e);
        }
    }

    public boolean h() {
        try {
            return hasNext();
        } catch (IOException e) {
            throw new p(e);
        }
    }

    public void e() {
        try {
            endArray();
        } catch (IOException e) {
            throw new p(e);
        }
    }
}
