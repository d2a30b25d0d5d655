package c.c.a;

import com.google.gson.JsonParseException;

import java.io.IOException;

/**
 * Stand-in for the outside JSON library's unchecked I/O error, on Gson's JsonParseException.
 */
public class p extends JsonParseException {
    public p(IOException cause) {
        super(cause);
    }
}
