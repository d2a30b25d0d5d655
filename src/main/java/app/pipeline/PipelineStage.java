package app.pipeline;

/**
 * Marker for a stage of the processing network; it declares no methods.
 */
public interface PipelineStage
{
}
