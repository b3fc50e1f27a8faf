/*
 * Forwards the command-line arguments unchanged to the main method of the WAdmin class in the EJB
 * client admin package.
 */
package mellano.uamstools;

public class WAdmin{



    public static void main(String[] args){

        mellano.uamsimpl.client.ejb.admin.WAdmin.main(args);
    }
}
