package c.c.a;

import c.c.a.e0.a_2;
import c.c.a.e0.c_2;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Adapts {@link AtomicLongArray} as a JSON array, each element going through the wrapped adapter.
 */
public final class i extends z {
	public final z a;

	public i(z elementAdapter) {
		this.a = elementAdapter;
	}

	@Override
	public Object a(a_2 in) {
		// Elements are buffered in a list because AtomicLongArray has a fixed length, known only
		// after the last element.
		List<Long> list = new ArrayList<>();
		in.a();
		while(in.h()) {
			Number value = (Number) a.a(in);
			list.add(value.longValue());
		}
		in.e();
	  int size = list.size();
	  AtomicLongArray array = new AtomicLongArray(size);
	  for(int i = 0; i < size; ++i) array.set(i, list.get(i));
	  return array;
	}

	@Override
	public void a(c_2 out, Object o) throws IOException {
		AtomicLongArray value = (AtomicLongArray) o;
		out.b();
	  int length = value.length();
	  for(int i = 0; i < length; i++) {
		// Each element goes to the wrapped adapter as a boxed long, in index order.
		a.a(out, value.get(i));
	  }
		out.d();
	}
}
