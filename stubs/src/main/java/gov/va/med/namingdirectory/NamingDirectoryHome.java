// Stand-in for the naming directory server's client interface.
package gov.va.med.namingdirectory;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * Stand-in: the remote home of the naming directory.
 */
public interface NamingDirectoryHome extends EJBHome
{
    /**
     * Creates a session with the naming directory.
     */
    public NamingDirectoryRemote create() throws CreateException, RemoteException;
}
