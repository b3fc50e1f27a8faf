package mellano.uamsimpl.server.storage.ldap;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.schema.Schema;

/**
 * Test helper: UnboundID's in-memory directory server in this JVM, on a free loopback port, with
 * the schema and base data of conf/ldap, as the README's command starts it. It sets the JVM
 * property ldap.manager.provider.port, which the LDAP confs read, so call it before UamsSystem is
 * first touched.
 */
public class TestDirectory
{
  /**
   * @return the started server
   */
  public static InMemoryDirectoryServer start() throws Exception
  {
    File[] schemaFiles = new File("conf/ldap/schema").listFiles();
    Arrays.sort(schemaFiles);
    int port;
    ServerSocket probe = new ServerSocket(0);
    port = probe.getLocalPort();
    probe.close();

    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=example,c=il");
    config.setSchema(Schema.getSchema(schemaFiles));
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), port, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    server.importFromLDIF(true, "conf/ldap/uams-base.ldif");
    server.startListening();
    System.setProperty("ldap.manager.provider.port", String.valueOf(port));
    return server;
  }
}
