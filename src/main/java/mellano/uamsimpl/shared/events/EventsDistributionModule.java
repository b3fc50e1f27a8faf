package mellano.uamsimpl.shared.events;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * This is a module which should be loaded by each JVM in the system. The purpose is to allow event-distribution from one slave
 * JVM to another slave JVM. The module will connect to the given group
 * and it will broadcast registered events, sent via fireEvent() to this group. The module will also deliver to
 * its local listeners the events, sent via fireEvent().
 * <p>The module will give the registrations rights to multiple listeners, per topic.
 */
public class EventsDistributionModule extends UamsAbstractModule
{
	
	/**
	 * The name of the group to connect to.
	 */
	public static final String PN_DOMAIN_NAME = "event.domain";

	/**
	 * The name of the UAMS property, containing the IP, this service will use to expose itself to other services.
	 */
	public static final String PN_IP_NAME = "event.ip";
	
	/**
	 * The name of the UAMS property, containing the port, this service will use to expose itself to other services.
	 */
	public static final String PN_PORT_NAME = "event.port";
	
	/**
	 * The name of the UAMS property, containing the name of the class implementing the group-transport to use.
	 */
	public static final String PN_TRANSPORT_CLASS = "event.transport.class";

	/**
	 * The number of threads to run for listening on incoming events.
	 */
	public static final String PN_LISTENER_THREADS = "listener.threads.number";

	/**
	 * The delimiter to divide topics parts.
	 */
	public static final String TOPICS_DELIMITER = ".";

	/**
	 * All-wide character, means the event of this topic should be delivered to all listeners of this topic, 
	 * all sub-topics, all of super-topics.
	 */
	public static final String ALL_WIDE_CHAR = "*";
	
	/**
	 * The "all-events" extension.
	 */
	public static final String ALL_EXTENSION = "." + ALL_WIDE_CHAR;
	
	
	/**
	 * 
	 * Instance vars.
	 * 
	 */
	
	protected int DEFAULT_LISTENING_THREADS = 1;
	
	protected String domainName = null;
	protected GroupCommunicator communicator = null;
	protected int listenerThreads = -1;
	protected UamsModuleManagmentContext moduleCtx = null;
	protected UamsConfigProperties moduleProps = null;
	protected SortedMap topics = new TreeMap(); // < String , TopicEntry >
	protected TopicEntry domainNameTopic = new TopicEntry("root", null);
	protected UamsService service = createService();
	
	/*
	 * 
	 * Methods.
	 * 
	 */
	
	public UamsModuleDescriptor introduce () { return null; }

	public void init (UamsModuleManagmentContext moduleCtx, UamsConfigProperties props) throws UamsOperationException
	{
		this.moduleCtx = moduleCtx;
		this.moduleProps = props;
		this.listenerThreads = props.getInt(PN_LISTENER_THREADS, DEFAULT_LISTENING_THREADS);
	}

	public void activate () throws UamsOperationException
	{
		String groupCommSvcName = this.moduleProps.getString(GroupCommunicator.PN_GROUP_COMMUNICATION_CONF_SVCNAME, null);
		
		if ( groupCommSvcName == null )
		{ throw new UamsConfigurationException("not configured: " + GroupCommunicator.PN_GROUP_COMMUNICATION_CONF_SVCNAME); }
		
		UamsSystemPropertiesReader pReader =
									(UamsSystemPropertiesReader) this.moduleCtx.lookup(groupCommSvcName);
		
		String transpClassName = pReader.getString(null, PN_TRANSPORT_CLASS, null);
		
		if ( transpClassName == null )
		{ throw new UamsConfigurationException("not configured: " + PN_TRANSPORT_CLASS); }
		
		try
		{ this.communicator = (GroupCommunicator) Class.forName(transpClassName).newInstance(); }
		catch (Exception ex)
		{
			System.out.println("failed: " + ex.toString());
			ex.printStackTrace();
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
		
		this.domainName = pReader.getString(null, PN_DOMAIN_NAME, null);
		
		if ( this.domainName == null )
		{ throw new UamsConfigurationException("not configured: " + PN_DOMAIN_NAME); }
		
		String ip = pReader.getString(null, PN_IP_NAME, null);
		
		if ( ip == null )
		{ throw new UamsConfigurationException("not configured: " + PN_IP_NAME); }
		
		String port = pReader.getString(null, PN_PORT_NAME, null);
		
		if ( port == null )
		{ throw new UamsConfigurationException("not configured: " + PN_PORT_NAME); }
		
		if ( this.communicator instanceof UamsInitializable )
		{ ((UamsInitializable) this.communicator).init(moduleCtx, moduleProps); }

		// join
		this.communicator.joinGroup(this.domainName);
		
		// upper part
		super.activate();
		
		// start listening
		this.startListening();
	}

	public void deactivate () throws UamsOperationException
	{
		// leave
		this.communicator.leaveGroup(this.domainName);
		
		// lower part
		super.deactivate();
	}

	public void terminate () throws UamsOperationException
	{
		this.communicator.shutdown();
		this.communicator = null;
		this.service = null;
	}
	
	public UamsService getService () { return this.service; }

	/**
	 * Get the service, that will actually handle the events...
	 * 
	 * @return
	 */
	protected UamsService createService () { return new EventDistService(); }
	
	/**
	 * Start listening to messages from the group.
	 * 
	 * @throws UamsOperationException
	 */
	protected void startListening () throws UamsOperationException
	{
		Thread th = null;
		int i = 0;
		
		while ( i++ < this.listenerThreads )
		{
			th = new Thread(this.newRunner());
			th.setDaemon(true);
			th.start();
		}
		
	}
	
	/**
	 * Get a new runnable for the 1-run-method thread.
	 * 
	 * @return
	 */
	protected Runnable newRunner () 
	{
		return new Runnable()
				{
					public void run ()
					{
						byte[] msgBytes = null;
						UamsEventMessage msg = null;
						
						while ( isActive() )
						{
							msgBytes = null;
							
							synchronized (communicator)
							{
								try
								{ msgBytes = communicator.receiveMsg(); }
								catch (Throwable thr)
								{
									System.out.println("----------------------");
									System.out.println("failed: " + thr);
									thr.printStackTrace();
									System.out.println("----continuing--------");
								}
							}
							
							try
							{
								msg = bytesToMessage(msgBytes);
								
								deliverEvent(msg);
							}
							catch (Throwable thr)
							{
								System.out.println("----------------------");
								System.out.println("failed: " + thr);
								thr.printStackTrace();
								System.out.println("----continuing--------");
							}
							
						}
						
					}
				};
	}
	
	/**
	 * Unmarshall-marshall routine. can be aware of UamsExternalizable. 
	 */
	protected byte[] messageToBytes (UamsEventMessage msg) throws Exception
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		UamsObjectOutputStream oos = new UamsObjectOutputStream(bos);
		
		oos.writeObject(msg);
		oos.flush();
		
		return bos.toByteArray();
	}
	
	/**
	 * Unmarshall-marshall routine.
	 */
	protected UamsEventMessage bytesToMessage (byte[] bytes) throws Exception
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		UamsObjectInputStream oin = new UamsObjectInputStream(bis);
		
		return (UamsEventMessage) oin.readObject();
	}
	
	/**
	 * TODO Not implemented yet. Override in subclasses.
	 * 
	 * @param caller
	 * @param topic
	 * @throws UamsSecurityException
	 */
	protected void checkListenerAccessibility (Object caller, String topic) throws UamsSecurityException { }
	
	/**
	 * TODO Not implemented yet. Override in subclasses.
	 * 
	 * @param caller
	 * @param topic
	 * @throws UamsSecurityException
	 */
	protected void checkEventAccessibility (Object caller, String topic) throws UamsSecurityException { }
	
	/**
	 * Get the suitable topic entry.
	 * 
	 * @param topic
	 * @param autoBuild
	 * @return
	 */
	protected TopicEntry getEntry (String topic, boolean autoBuild)
	{
		// it is a special case, domain name is specified - return the topic-entry for it
		if ( ALL_WIDE_CHAR.equals(topic) )
		{ return this.domainNameTopic; }
		
		StringTokenizer st = new StringTokenizer(topic, TOPICS_DELIMITER);
		StringBuffer partialTopic = new StringBuffer();
		TopicEntry currEntry = this.domainNameTopic;
		TopicEntry child = null; 
		String currTopic = null;
		
		while ( st.hasMoreTokens() )
		{
			currTopic = st.nextToken();
			
			// all-wide tag top should not be considered
			if ( ALL_WIDE_CHAR.equals(currTopic) )
			{ break; } // leave with the last good entry we have
			
			if ( partialTopic.length() > 0 )
			{ partialTopic.append(TOPICS_DELIMITER); }
			
			partialTopic.append(currTopic);
			
			child = (TopicEntry) currEntry.children.get(currTopic);
			
			// not exists?
			if ( child == null )
			{
				if ( ! autoBuild )
				{ return null; }
				
				child = new TopicEntry(currTopic, currEntry);
				currEntry.children.put(currTopic, child);
				
				// and keep a flat access as well
				this.topics.put(partialTopic.toString(), child);
			}
			
			// next
			currEntry = child;
		}
		
		// return the current entry
		return currEntry;
	}
	
	/**
	 * Deliver the messages to the registered listeners.
	 * 
	 * @param evMsg
	 */
	protected void deliverEvent (UamsEventMessage evMsg)
	{
		String topic = evMsg.getTopic();
		boolean deliverToAll = false;
		
		// if the topic ends with "all-wide"
		if ( topic.endsWith(ALL_EXTENSION) )
		{
			// remove the last part from the topic -> keep the root
			topic = topic.substring(0, topic.length() - ALL_EXTENSION.length());
			deliverToAll = true;
		}
		
		TopicEntry topicEntry = null;
		List matched = new ArrayList(); // < TopicEntry >
		
		synchronized (this.topics)
		{
			topicEntry = (TopicEntry) this.topics.get(topic);
			
			if ( topicEntry == null )
			{
				// try to look for it
				topicEntry = getEntry(topic, true);
			}
			
			// it may be a try to deliver to all children topics
			if ( deliverToAll )
			{
				// find all topics with this root
				String matchTopic = topic + TOPICS_DELIMITER;
				Map.Entry mapEntry = null;
				
				for ( Iterator iter = this.topics.tailMap(matchTopic).entrySet().iterator(); iter.hasNext(); )
				{
					mapEntry = (Map.Entry) iter.next();
					
					// important: this topic inludes also partial-topic-references, but we want to make sure
					// the name cannot continue after the given topic. Otherwise we will get also siblings of the refined topic,
					// which we don't want
					if ( ! ((String) mapEntry.getKey()).startsWith(matchTopic) )
					{ break; }
					
					matched.add(mapEntry.getValue());
				}
			}
		}
		
		for ( Iterator iter = matched.iterator(); iter.hasNext(); )
		{ applyOnTopic((TopicEntry) iter.next(), evMsg); }
		
		while ( topicEntry != null )
		{
			applyOnTopic(topicEntry, evMsg);
			
			// go up
			topicEntry = topicEntry.parent;
		}
		
	}
	
	/**
	 * Apply the message on a topic, through all its listeners.
	 * 
	 * @param se
	 * @param evMsg
	 */
	protected void applyOnTopic (TopicEntry se, UamsEventMessage evMsg)
	{
		if ( se.listeners == null )
		{ return; }
		
		List listenersCopy = null;
		
		synchronized (this.topics)
		{ listenersCopy = new ArrayList(se.listeners); }
		
		for ( Iterator litIter = listenersCopy.iterator(); litIter.hasNext(); )
		{
			UamsEventListener listener = (UamsEventListener) litIter.next();
			
			try
			{
				if ( listener.isSupported(evMsg) )
				{
					listener.onEvent(evMsg);
				}
			}
			catch (UamsException ex)
			{
				System.out.println("failed: in topic " + se.name + " for listener " + listener + " :: " + ex);
				ex.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Topic entry called "Topic-Entry".
	 */
	protected class TopicEntry
	{
	
		/*
		 * 
		 * Constructor(s).
		 * 
		 */
		
		/**
		 * Explicit constructor.
		 * 
		 * @param name
		 * @param parent
		 */
		protected TopicEntry (String name, TopicEntry parent)
		{
			this.name = name;
			this.parent = parent;
			this.listeners = new ArrayList();
			this.children = new HashMap();
		}

		/*
		 * 
		 * Instance vars.
		 * 
		 */
	
		protected String name = null;
		protected TopicEntry parent = null;
		protected List listeners = null; // < UamsEventListener >
		protected Map children = null; // < String , TopicEntry >
	
	}

	/**
	 * Event distribution event-service.
	 */
	protected class EventDistService implements UamsEventService
	{
	
		public void addEventListener (Object caller, String topic, UamsEventListener listener) throws UamsOperationException, UamsSecurityException
		{
			checkListenerAccessibility(caller, topic);
			synchronized (topics)
			{ getEntry(topic, true).listeners.add(listener); }
		}
	
		public void removeEventListener (Object caller, String topic, UamsEventListener listener) throws UamsOperationException, UamsSecurityException
		{
			checkListenerAccessibility(caller, topic);
			synchronized (topics)
			{
				TopicEntry te = getEntry(topic, false);
				
				if ( te != null )
				{ te.listeners.remove(listener); }
			}
		}
	
		public void fireEvent (Object caller, UamsEventMessage evMsg) throws UamsOperationException, UamsSecurityException
		{
			if ( evMsg == null )
			{ return; }
			
			// check permissions to fire the event
			checkEventAccessibility(caller, evMsg.getTopic());
	
			// deliver to all local listeners
			deliverEvent(evMsg);
			
			// distribute to other slaves
			byte[] bytes = null;
	
			try
			{ bytes = messageToBytes(evMsg); }
			catch (Exception ex)
			{
				System.out.println("failed to marshall the message: " + ex);
				ex.printStackTrace();
				throw new UamsOperationException(UamsException.getNestedMessage(ex));
			}
	
			communicator.sendMsg(domainName, bytes);
		}
	
	}

}
