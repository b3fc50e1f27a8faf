/*
 * Starts a JMX agent that exposes UAMS administration through an HTML adaptor. main creates an
 * MBeanServer and registers the HTML adaptor. It then registers a UamsServer MBean, then one
 * ModuleContextAdmin MBean per module context held by the UamsAdminManager service, and only then
 * starts the adaptor. The order matters: registering UamsServer runs its preRegister, which starts
 * the UAMS system before the object manager is looked up. Any registration failure prints the
 * stack trace and returns, so the adaptor is never started.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.module.UamsModuleContext;

import com.sun.jdmk.comm.CommunicatorServer;
import com.sun.jdmk.comm.HtmlAdaptorServer;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

/**
 * This class shows how a User Administration server can be implemented with JMX.
 */

public class AdminServer {

    /**
     * Create the MBeanServer, MBeans and manage them.
     * @param args unused project arguments.
     */
    public static void main(String[] args) throws Exception {
        /*
         * Create the MBeanServer.
         */
        System.out.println("\n\tCREATE the MBeanServer.");
        // The argument is the default domain of the new MBeanServer.
        MBeanServer server =
            MBeanServerFactory.createMBeanServer("UAMS Module");
        /*
         * Create, register and start a new HTML adaptor.
         */
        System.out.println("\n\tCREATE, REGISTER and START a new HTML " +
                           "adaptor:");
        CommunicatorServer adaptor = new HtmlAdaptorServer();
        ObjectName adaptorName = null;
        try {
            // The port key is part of this MBean's name only; the adaptor above is constructed
            // without a port argument.
            adaptorName = new ObjectName("Adaptor:name=html,port=8082");
            System.out.println("\tOBJECT NAME           = " +
                               adaptorName);
            server.registerMBean(adaptor, adaptorName);
        } catch (Exception e) {
            System.out.println("\t!!! Could not create the " +
                               "HTML adaptor !!!");
            e.printStackTrace();
            return;
        }
        /*
         * Create, register and start a new UAMS server.
         */
        System.out.println("\n\tCREATE, REGISTER and START a new UAMS " +
                           "server:");
        UamsServer uamsServer = new UamsServer();
        ObjectName uamsServerName = null;
        try {
            uamsServerName = new ObjectName("Uams Server:name=server");
            System.out.println("\tOBJECT NAME           = " +
                               uamsServerName + "\n");
            server.registerMBean(uamsServer, uamsServerName);
        } catch (Exception e) {
            System.out.println("\t!!! Could not create the " +
                               "UAMS server !!!");
            e.printStackTrace();
            return;
        }
        /*
         * Create, register and start new UAMS modules.
         */
        System.out.println("\n\tCREATE, REGISTER and START UAMS Modules:");
        UamsObjectManager uamsOm =
            (UamsObjectManager)UamsSystem.getService(null,
                                                     "UamsAdminManager");
        // Every object returned is cast to UamsModuleContext in the loop, so any other object type
        // stored there would end main with a ClassCastException.
        UamsEnumeration iter = uamsOm.getObjects(null,null,
                                                 Long.MAX_VALUE);
        int n = 1;
        while(iter.hasMore()) {
            UamsModuleContext uamsMC = (UamsModuleContext)iter.next();
            // Because this wrapper is given its context, its preRegister only checks the name key
            // against the context name and fetches the object manager.
            ModuleContextAdmin mcAdmin = new ModuleContextAdmin(uamsMC);
            ObjectName uamsMCName = null;
            try {
                // The key is name, which is what ModuleContextAdmin.preRegister reads; for
                // example, a context named auth gives UAMS Module:name=auth.
                uamsMCName =
                    new ObjectName("UAMS Module:name=" +
                                   uamsMC.getName());
                System.out.println("\tOBJECT " + (n++) +
                                   " NAME           = " +
                                   uamsMCName );
                server.registerMBean(mcAdmin, uamsMCName);
            } catch (Exception e) {
                System.out.println("\t!!! Could not create the " +
                                   "ModuleContextAdmin !!!");
                e.printStackTrace();
                return;
            }

        }
        System.out.println("\n\tUAMS Modules Loaded.");
        /*
         * Start the html adaptor.
         */
        adaptor.start();
    }

}
