// Stand-in for the naming directory server's client interface.
package gov.va.med.namingdirectory;

import gov.va.med.namingdirectory.exceptions.NdsServiceFinderException;
import gov.va.med.soa.utils.service.ServiceInfoRequestVO;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import java.rmi.RemoteException;

import javax.ejb.EJBObject;

/**
 * Stand-in: a session with the naming directory.
 */
public interface NamingDirectoryRemote extends EJBObject
{
    /**
     * Returns the service the request names with its locations.
     *
     * @throws NdsServiceFinderException when the directory holds no such service
     */
    public ServiceInfoVO retrieveService(ServiceInfoRequestVO request) throws NdsServiceFinderException, RemoteException;
}
