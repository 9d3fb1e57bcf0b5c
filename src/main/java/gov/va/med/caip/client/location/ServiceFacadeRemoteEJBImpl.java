package gov.va.med.caip.client.location;

import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ejb.EJBHome;

import org.apache.log4j.Logger;

/**
 * Calls a service through its remote EJB home: each call creates the bean through the home's
 * create() and calls the bean's method of that name.
 */
public class ServiceFacadeRemoteEJBImpl implements ServiceFacade
{
    private ServiceInfoVO _serviceInfo;
    private EJBHome _home;

    /**
     * Constructs the facade.
     *
     * @param serviceInfo the service bound
     * @param home the service's remote home
     */
    public ServiceFacadeRemoteEJBImpl(ServiceInfoVO serviceInfo, EJBHome home)
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering ServiceFacadeRemoteEJBImpl()");}
        _serviceInfo = serviceInfo;
        _home = home;
    }

    public Object invoke(String methodName, Object[] params) throws CaipInvocationException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering invoke()");}
        return invokeBean(_serviceInfo, _home, methodName, params);
    }

    /**
     * Creates the bean through the home's no-argument create() and calls its method.
     */
    static Object invokeBean(ServiceInfoVO serviceInfo, Object home, String methodName, Object[] params)
    throws CaipInvocationException
    {
        Object bean = callMethod(serviceInfo, home, "create", null);
        return callMethod(serviceInfo, bean, methodName, params);
    }

    /**
     * Calls the target's public method of the given name and argument count. Every failure
     * becomes a CaipInvocationException naming the service.
     */
    static Object callMethod(ServiceInfoVO serviceInfo, Object target, String methodName, Object[] params)
    throws CaipInvocationException
    {
        int count = (params == null) ? 0 : params.length;
        Method[] methods = target.getClass().getMethods();

        try
        {
            for (int i = 0; i < methods.length; i++)
            {
                if (methods[i].getName().equals(methodName) && methods[i].getParameterTypes().length == count)
                {
                    return methods[i].invoke(target, params);
                }
            }
        }
        catch (InvocationTargetException e)
        {
            throw new CaipInvocationException("Call to " + methodName + " of service "
                                              + serviceInfo.getName() + " failed.", e.getTargetException());
        }
        catch (Exception e)
        {
            throw new CaipInvocationException("Can not call " + methodName + " of service "
                                              + serviceInfo.getName(), e);
        }
        throw new CaipInvocationException("Service " + serviceInfo.getName() + " has no method "
                                          + methodName + " taking " + count + " arguments.");
    }

    private static final Logger _log = Logger.getLogger(ServiceFacadeRemoteEJBImpl.class);
}
