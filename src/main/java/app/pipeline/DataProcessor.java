/*
 * Base stage of a push pipeline: data reaches a stage through setInput, which runs it at once and,
 * if run marked it complete, fires events to its registered listeners. Downstream stages are those
 * listeners, and their propertyChange turns "data" into another setInput call. One input therefore
 * travels through the chain synchronously on the caller's thread. Each "data" event follows a
 * "lastTrigger" event, so a receiver's source field names the sender before it runs. Registration
 * events fill a consumers set in each listener, which the find and lookup methods walk
 * depth-first.
 */
package app.pipeline;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashSet;
import java.util.Set;

public abstract class DataProcessor implements PropertyChangeListener, Runnable, PipelineStage
{
	public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	/**
	 * When false, setInput still stores the input but neither runs the stage nor fires events.
	 */
	public boolean enabled = true;
	/**
	 * Set by run to say the output is ready; setInput fires only then and resets it, so a stage
	 * that never sets it forwards nothing.
	 */
	public boolean complete = false;
	/**
	 * Filled by registerTrigger events, so it holds the stages this one listens to, not the ones
	 * listening to it.
	 */
	public Set<DataProcessor> consumers = new HashSet<DataProcessor>();
	public Object input;
	public Object output;
	/**
	 * Stage that sent the most recent "data" event; it is set just before the data arrives.
	 */
	public DataProcessor source;

	public DataProcessor()
	{
		complete = false;
	}

	//////////////////////////////////////////////////////////////////////////////
	///////////////////// methods called from outer world ////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	public DataProcessor findByType(Class<? extends DataProcessor> searchedClass)
	{
		// depth-first search
		if(searchedClass != null && this.getClass() == searchedClass)
			return this;
		// HashSet order is unspecified, so when several stages match, which one is returned is not
		// fixed.
		for(DataProcessor dataProcessor : consumers)
		{
			if(dataProcessor.findByType(searchedClass) != null)
				return dataProcessor.findByType(searchedClass);
		}
		return null;
	}

	public DataProcessor findByAttribute(String attributeName)
	{
		// depth-first search
		if(this.getAttribute(attributeName) != null)
			return this;
		for(DataProcessor dataProcessor : consumers)
		{
			if(dataProcessor.findByAttribute(attributeName) != null)
				return dataProcessor.findByAttribute(attributeName);
		}
		return null;
	}

	public Object getInput()
	{
		return input;
	}

	public void removeListener(PropertyChangeListener pcl)
	{
		changeSupport.removePropertyChangeListener(pcl);
		// The removed listener alone drops this stage from its consumer set on this event.
		pcl.propertyChange(new PropertyChangeEvent(this, "unRegisterTrigger", null, this));
	}

	public void addListener(PropertyChangeListener pcl, boolean feedForward)
	{
		// A listener that is already registered is ignored, so it gets neither a second
		// registration nor a second registerTrigger.
		boolean taken = false;
		for(PropertyChangeListener pcll : changeSupport.getPropertyChangeListeners())
			if(pcll.equals(pcl))
				taken = true;
		if(!taken)
		{
			changeSupport.addPropertyChangeListener(pcl);

			// registerTrigger goes to every listener of this stage, and each one adds this stage
			// to its consumers; the set makes repeats harmless.
			if(feedForward)
				changeSupport.firePropertyChange("registerTrigger", null, this);
		}
	}

	public void setInput(Object input)
	{
		this.input = input;
		if(this.isEnabled())
		{
			// Runs synchronously, so the events below reach listeners before setInput returns.
			this.run();
			if(this.isComplete())
			{
				// Fired before "data" so that a receiver such as MultiInputJoiner already has
				// source set when its run sees the value.
				changeSupport.firePropertyChange("lastTrigger", null, this);
				changeSupport.firePropertyChange("data", null, this.output);
				// Reset after firing, so the next input must complete again before anything is
				// forwarded.
				this.setComplete(false);
			}
		}
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	//////////////////////////////////////////////////////////////////////////////
	/////////////////////// methods for child classes ////////////////////////////
	//////////////////////////////////////////////////////////////////////////////

	public Object getAttribute(String attributeName)
	{
		// Base stages expose no attributes; subclasses such as UnitScaler override this for
		// lookupAttribute.
		return null;
	}

	public void setComplete(boolean complete)
	{
		this.complete = complete;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public Object lookupAttribute(String attributeName)
	{
		// Returns the attribute from the first stage that findByAttribute reaches, or null when no
		// stage has it.
		DataProcessor temp = this.findByAttribute(attributeName);
		if(temp != null)
			return temp.getAttribute(attributeName);
		else
			return null;
	}

	public boolean isComplete()
	{
		return complete;
	}

	/////////////////////////////////////////////////////////////////////////////////////
	/////////////////// member overrides from implemented interfaces ////////////////////
	/////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void propertyChange(PropertyChangeEvent pce)
	{
		// Any other event name only prints a message, so a subclass must handle its own events in
		// an override before calling this.
		switch(pce.getPropertyName())
		{
			case "registerTrigger":
				consumers.add((DataProcessor) pce.getNewValue());
				break;
			case "lastTrigger":
				this.source = (DataProcessor) pce.getNewValue();
				break;
			case "data":
				this.setInput(pce.getNewValue());
				break;
			case "unRegisterTrigger":
				consumers.remove((DataProcessor) pce.getNewValue());
				break;
			default:
				System.out.print("Invalid input pipe in DataProcessor!");
		}
	}
}
