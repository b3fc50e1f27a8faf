/*
 * Forwards the command-line arguments unchanged to the main method of the Admin class in the EJB
 * client admin package.
 */
package mellano.uamstools;

public class Admin{



    public static void main(String[] args){

        mellano.uamsimpl.client.ejb.admin.Admin.main(args);
    }
}
