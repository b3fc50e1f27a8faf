package demo;

import java.util.Locale;

import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;

/**
 * Reports one ORDER_PLACED event through the class that EventBundleXmlCompiler makes of
 * SampleEvents.xml to the log service UamsLog of the configuration in mellano.system.home, and
 * prints its message in the default locale and in German.
 */
public class SampleEventsDemo
{
	public static void main(String[] args) throws Exception
	{
		long order = args.length > 0 ? Long.parseLong(args[0]) : 1001;
		// One instance per bundle class: the log storages know the events of the instance that
		// getBundle gives.
		SampleEvents events = (SampleEvents) UamsLogEventBundle.getBundle(SampleEvents.class.getName());
		final UamsLogService log = (UamsLogService) UamsSystem.getService(null, "UamsLog");
		events.reportORDER_PLACEDEvent("alice", "shop-1", "web", "alice", order, 99.5, new UamsLogService()
		{
			public void reportEvent(UamsLogEvent event) throws mellano.uams.UamsOperationException,
				mellano.uams.UamsIllegalArgumentException
			{
				System.out.println(event.getEventMessage());
				System.out.println(event.getEventMessage(Locale.GERMAN));
				log.reportEvent(event);
			}
		});
	}
}
