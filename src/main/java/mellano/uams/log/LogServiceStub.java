package mellano.uams.log;

/*package*/ class LogServiceStub implements UamsLogService
{

	/**
	 * Loaded by name through reflection in UamsLog.getLogService, so this no-argument constructor
	 * must stay.
	 */
	LogServiceStub()
	{
	}
	
	// default log service: discards every event
	public void reportEvent( UamsLogEvent aEvent )
	{
	}
}
