/*
 * Marker interface with no methods; its type parameters name a stage's input and output types,
 * which each stage casts itself in run.
 */
package app.pipeline;

public interface Transform<I, O>
{
}
