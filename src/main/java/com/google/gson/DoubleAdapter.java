package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Adapts {@code Double} values; outgoing values are checked with
 * {@link Gson#checkValidFloatingPoint(double)}.
 */
public class DoubleAdapter extends TypeAdapter {

    public DoubleAdapter(Gson gson) {}

    @Override
    public Object read(JsonReader in) throws IOException {
        // A JsonToken.NULL token is consumed with in.nextNull() and read as null.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // JsonReader.nextDouble also parses a quoted numeric string.
        return in.nextDouble();
    }


    @Override
    public void write(JsonWriter out, Object o) throws IOException {
        // Any Number is accepted, not only Double. Gson rejects NaN and infinities in the check
        // below.
        Number value = (Number) o;
        if( value == null) out.nullValue();
        else {
            // The check runs before out.value, so nothing is written for a value it rejects.
            Gson.checkValidFloatingPoint(value.doubleValue());
            out.value(value);
        }
    }
}
