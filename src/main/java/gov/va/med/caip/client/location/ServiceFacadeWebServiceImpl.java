package gov.va.med.caip.client.location;

import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;

/**
 * Calls a web service through its client proxy, pointed at the location's URL.
 */
public class ServiceFacadeWebServiceImpl implements ServiceFacade
{
    private ServiceInfoVO _serviceInfo;
    private URL _url;
    private Object _proxy;

    /**
     * Constructs the facade.
     *
     * @param serviceInfo the service bound
     * @param url the endpoint address of the service
     * @param proxy the client proxy of the service
     * @throws MalformedURLException when the url is not a URL
     */
    public ServiceFacadeWebServiceImpl(ServiceInfoVO serviceInfo, String url, Object proxy)
    throws MalformedURLException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering ServiceFacadeWebServiceImpl()");}
        _serviceInfo = serviceInfo;
        _url = new URL(url);
        _proxy = proxy;
    }

    public Object invoke(String methodName, Object[] params) throws CaipInvocationException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering invoke()");}
        if (_proxy instanceof Stub)
        {
            ((Stub) _proxy)._setProperty(Stub.ENDPOINT_ADDRESS_PROPERTY, _url.toString());
        }
        return ServiceFacadeRemoteEJBImpl.callMethod(_serviceInfo, _proxy, methodName, params);
    }

    private static final Logger _log = Logger.getLogger(ServiceFacadeWebServiceImpl.class);
}
