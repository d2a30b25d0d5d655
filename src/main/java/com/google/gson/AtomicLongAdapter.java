/*
 * Converts AtomicLong to and from JSON through a wrapped delegate adapter. read casts what the
 * delegate returns to a Number and wraps its longValue in a new AtomicLong; write passes the value
 * from get() to the delegate.
 */
package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adapts {@link AtomicLong} through the wrapped adapter for its long value.
 */
public final class AtomicLongAdapter extends TypeAdapter {

  public final TypeAdapter delegate;

  public AtomicLongAdapter(TypeAdapter delegate) {
    this.delegate = delegate;
  }

  @Override public Object read(JsonReader in) throws IOException {
    Number value = (Number)delegate.read(in);
    return new AtomicLong(value.longValue());
  }

  @Override public void write(JsonWriter out, Object o) throws IOException {
    delegate.write(out, ((AtomicLong) o).get());
  }
}
