/*
 * Stand-in for the outside networking component that GroupCommunicator is written for (none ships
 * with the project): the smallest adapter handing the events of EventsDistributionModule on to
 * JGroups (org.jgroups:jgroups, Maven Central). Only the members EventsDistributionModule calls.
 */
package mellano.uamsimpl.shared.events;

import java.net.InetAddress;
import java.util.List;
import java.util.Vector;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import org.jgroups.JChannel;
import org.jgroups.Message;
import org.jgroups.Receiver;
import org.jgroups.conf.ConfiguratorFactory;
import org.jgroups.protocols.TP;
import org.jgroups.stack.Configurator;
import org.jgroups.stack.ProtocolStack;
import org.jgroups.util.DefaultThreadFactory;

/**
 * Group communicator over one JGroups channel; the group id is the JGroups cluster name. Its
 * settings come from the module named by <code>group.comm.props</code>: <code>event.ip</code> and
 * <code>event.port</code> (address and first port this member binds; the stack's port range lets
 * several members share a host) and <code>event.transport.config</code> (the JGroups stack file,
 * default the <code>tcp.xml</code> inside the JGroups jar).
 * A member does not receive its own messages back: fireEvent has delivered them locally already.
 */
public class JGroupsCommunicator implements GroupCommunicator, UamsInitializable, Receiver
{
	/**
	 * The JGroups protocol stack file (a file name, class path resource or URL).
	 */
	public static final String PN_TRANSPORT_CONFIG = "event.transport.config";

	/**
	 * The channel, made by init and connected by joinGroup.
	 */
	protected JChannel m_channel = null;

	/**
	 * Received messages (byte[]) not yet taken by receiveMsg. Its monitor is the only lock used
	 * here: the module's listener thread holds this object's monitor while it waits in receiveMsg.
	 */
	protected Vector m_incoming = new Vector();

	/**
	 * Makes the channel from the settings of the <code>group.comm.props</code> module.
	 */
	public void init (UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
	{
		String settingsName = props.getString(PN_GROUP_COMMUNICATION_CONF_SVCNAME, null);
		UamsSystemPropertiesReader settings =
			(UamsSystemPropertiesReader) (settingsName == null ? null : ctx.lookup(settingsName));

		if ( settings == null )
		{ throw new UamsConfigurationException("not found: " + PN_GROUP_COMMUNICATION_CONF_SVCNAME); }

		try
		{
			// the stack of the file, its transport set up before the channel starts its threads
			List protocols = Configurator.createProtocolsAndInitializeAttrs(ConfiguratorFactory.getStackConfigurator(
				settings.getString(null, PN_TRANSPORT_CONFIG, "tcp.xml")).getProtocolStack(), new ProtocolStack());
			TP transport = (TP) protocols.get(0);
			transport.setBindAddress(InetAddress.getByName(settings.getString(null, EventsDistributionModule.PN_IP_NAME, null)));
			transport.setBindPort(settings.getInt(null, EventsDistributionModule.PN_PORT_NAME, 7800));
			// daemon threads: the channel does not keep a finished program alive
			transport.setThreadFactory(new DefaultThreadFactory("jgroups", true, true));
			m_channel = new JChannel(protocols);
			m_channel.setDiscardOwnMessages(true);
			m_channel.setReceiver(this);
		}
		catch (Exception ex)
		{ throw new UamsOperationException(UamsException.getNestedMessage("group channel not made: ", ex)); }
	}

	public void joinGroup (String groupid) throws UamsOperationException
	{
		try
		{ m_channel.connect(groupid); }
		catch (Exception ex)
		{ throw new UamsOperationException(UamsException.getNestedMessage("cannot join " + groupid + ": ", ex)); }
	}

	public void sendMsg (String groupuid, byte[] msgBytes) throws UamsOperationException
	{
		try
		{ m_channel.send(null, msgBytes); }
		catch (Exception ex)
		{ throw new UamsOperationException(UamsException.getNestedMessage("cannot send to " + groupuid + ": ", ex)); }
	}

	/**
	 * Waits for the next message of the group.
	 */
	public byte[] receiveMsg () throws UamsOperationException
	{
		synchronized (m_incoming)
		{
			while ( m_incoming.isEmpty() )
			{
				try
				{ m_incoming.wait(); }
				catch (InterruptedException ex)
				{ throw new UamsOperationException("interrupted"); }
			}

			return (byte[]) m_incoming.remove(0);
		}
	}

	/**
	 * Called by JGroups for each message of another member.
	 */
	public void receive (Message msg)
	{
		byte[] bytes = new byte[msg.getLength()];
		System.arraycopy(msg.getArray(), msg.getOffset(), bytes, 0, bytes.length);

		synchronized (m_incoming)
		{
			m_incoming.addElement(bytes);
			m_incoming.notify();
		}
	}

	public void leaveGroup (String groupid) throws UamsOperationException
	{ m_channel.disconnect(); }

	public void shutdown ()
	{ m_channel.close(); }

}
