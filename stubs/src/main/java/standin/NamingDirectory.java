// Stand-in for the naming directory server (NDS): an in-memory directory in this JVM.
package standin;

import gov.va.med.namingdirectory.NamingDirectoryHome;
import gov.va.med.namingdirectory.NamingDirectoryRemote;
import gov.va.med.namingdirectory.exceptions.NdsServiceFinderException;
import gov.va.med.soa.utils.service.ServiceInfoRequestVO;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.util.HashMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;

/**
 * Stand-in for the naming directory: both its home and its session. Services are registered by
 * name, and each answer is a serialized copy, as a remote answer would be.
 */
public class NamingDirectory implements NamingDirectoryHome, NamingDirectoryRemote
{
    private HashMap _services = new HashMap();

    /**
     * Keeps the service under its name, replacing any earlier entry.
     */
    public synchronized void register(ServiceInfoVO service)
    {
        _services.put(service.getName(), service);
    }

    public NamingDirectoryRemote create()
    {
        return this;
    }

    public synchronized ServiceInfoVO retrieveService(ServiceInfoRequestVO request)
    throws NdsServiceFinderException, RemoteException
    {
        ServiceInfoVO service = (ServiceInfoVO) _services.get(request.getName());
        if (service == null)
        {
            throw new NdsServiceFinderException("No service named " + request.getName());
        }
        try
        {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(service);
            out.close();
            return (ServiceInfoVO) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        }
        catch (Exception e)
        {
            throw new RemoteException("Can not copy service " + request.getName(), e);
        }
    }

    public EJBMetaData getEJBMetaData()
    {
        return null;
    }

    public HomeHandle getHomeHandle()
    {
        return null;
    }

    public void remove(Handle handle)
    {
    }

    public void remove(Object primaryKey)
    {
    }

    public EJBHome getEJBHome()
    {
        return this;
    }

    public Object getPrimaryKey()
    {
        return null;
    }

    public void remove()
    {
    }

    public Handle getHandle()
    {
        return null;
    }

    public boolean isIdentical(javax.ejb.EJBObject other)
    {
        return other == this;
    }
}
