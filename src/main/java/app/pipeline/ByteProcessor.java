/*
 * Base for stages fed raw bytes; setBytes is setInput under a byte-typed name, so calling it runs
 * the stage.
 */
package app.pipeline;

public abstract class ByteProcessor<O> extends DataProcessor implements Transform<byte[], O>
{
	public void setBytes(byte[] bytes)
	{
		super.setInput(bytes);
	}
}
