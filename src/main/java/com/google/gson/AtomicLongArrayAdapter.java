/*
 * Converts an AtomicLongArray to and from a JSON array, handing every element to the wrapped
 * adapter. Reading collects the numbers into a list first, because the array size is known only
 * after the closing bracket.
 */
package com.google.gson;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Adapts {@link AtomicLongArray} as a JSON array, each element going through the wrapped adapter.
 */
public final class AtomicLongArrayAdapter extends TypeAdapter {
	public final TypeAdapter elementAdapter;

	public AtomicLongArrayAdapter(TypeAdapter elementAdapter) {
		this.elementAdapter = elementAdapter;
	}

	@Override
	public Object read(JsonReader in) throws IOException {
		List<Long> list = new ArrayList<>();
		in.beginArray();
		while(in.hasNext()) {
			// The element adapter must yield a Number; longValue then truncates any fraction, so
			// 2.9 becomes 2.
			Number value = (Number) elementAdapter.read(in);
			list.add(value.longValue());
		}
		in.endArray();
	  int size = list.size();
	  AtomicLongArray array = new AtomicLongArray(size);
	  for(int i = 0; i < size; ++i) array.set(i, list.get(i));
	  return array;
	}

	@Override
	public void write(JsonWriter out, Object o) throws IOException {
		AtomicLongArray value = (AtomicLongArray) o;
		out.beginArray();
	  int length = value.length();
	  for(int i = 0; i < length; i++) {
		// get returns a long, which is boxed to Long before the element adapter receives it.
		elementAdapter.write(out, value.get(i));
	  }
		out.endArray();
	}
}
