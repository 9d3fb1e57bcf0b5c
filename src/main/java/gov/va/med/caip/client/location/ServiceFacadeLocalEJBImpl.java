package gov.va.med.caip.client.location;

import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import javax.ejb.EJBLocalHome;

import org.apache.log4j.Logger;

/**
 * Calls a service through its local EJB home, the same way as a remote one.
 */
public class ServiceFacadeLocalEJBImpl implements ServiceFacade
{
    private ServiceInfoVO _serviceInfo;
    private EJBLocalHome _home;

    /**
     * Constructs the facade.
     *
     * @param serviceInfo the service bound
     * @param home the service's local home
     */
    public ServiceFacadeLocalEJBImpl(ServiceInfoVO serviceInfo, EJBLocalHome home)
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering ServiceFacadeLocalEJBImpl()");}
        _serviceInfo = serviceInfo;
        _home = home;
    }

    public Object invoke(String methodName, Object[] params) throws CaipInvocationException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering invoke()");}
        return ServiceFacadeRemoteEJBImpl.invokeBean(_serviceInfo, _home, methodName, params);
    }

    private static final Logger _log = Logger.getLogger(ServiceFacadeLocalEJBImpl.class);
}
