package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Adapts {@code Float} values; outgoing values are checked with
 * {@link Gson#checkValidFloatingPoint(double)}.
 */
public class FloatAdapter extends TypeAdapter {

    public FloatAdapter(Gson gson) {}

    @Override
    public Object read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // The value read is narrowed to float, dropping precision beyond float range.
        return (float) in.nextDouble();
    }


    @Override
    public void write(JsonWriter out, Object o) throws IOException {
        Number value = (Number) o;
        if(value == null) out.nullValue();
        else {
            // Checked as its float value before out.value writes anything.
            Gson.checkValidFloatingPoint(value.floatValue());
            // The original Number is written, not its narrowed float.
            out.value(value);
        }
    }



}
