package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;

/**
 * Adapts {@code Long} values; they are written as strings.
 */
public final class LongAdapter extends TypeAdapter {

  /**
   * The non-null value from in.nextLong() is returned without conversion.
   */
  @Override public Object read(JsonReader in) throws IOException {
    if(in.peek() == JsonToken.NULL) {
      in.nextNull();
      return null;
    }
    // nextLong throws NumberFormatException for a fractional or out-of-range number. It also
    // accepts a quoted integer.
    return in.nextLong();
  }

  /**
   * Writes the number via toString, so 42L goes out as "42"; null goes through out.nullValue().
   */
  @Override public void write(JsonWriter out, Object o) throws IOException {
    Number value = (Number) o;
    // Because nextLong parses quoted integers, read accepts the strings that write emits.
    if(value == null) out.nullValue();
    else out.value(value.toString());
  }
}
