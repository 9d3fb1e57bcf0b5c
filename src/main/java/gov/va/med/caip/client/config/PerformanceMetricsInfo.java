package gov.va.med.caip.client.config;

/**
 * Says whether the CAIP timers log their timing lines.
 */
public class PerformanceMetricsInfo
{
	private boolean _enabled = false;

	/**
	 * Returns true when timing lines are logged
	 */
	public boolean isEnabled()
	{
		return _enabled;
	}

	/**
	 * Sets whether timing lines are logged
	 */
	public void setEnabled(boolean enabled)
	{
		_enabled = enabled;
	}
}
