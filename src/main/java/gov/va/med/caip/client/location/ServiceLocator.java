package gov.va.med.caip.client.location;

import gov.va.med.caip.client.config.BusinessDelegateDDInfo;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.caip.client.location.exception.CaipServiceLocatorException;
import gov.va.med.soa.utils.service.ServiceInfoVO;
import gov.va.med.soa.utils.service.ServiceLocationVO;
import gov.va.med.soa.utils.service.ServiceVersion;

/**
 * Finds services through the naming directory, binds to their endpoints and caches what it bound.
 */
public interface ServiceLocator
{
    /**
     * Returns the facade of the service a delegate is written for, from the cache or by asking the
     * naming directory and binding to the first location that works.
     */
    public ServiceFacade getService(BusinessDelegateDDInfo info,
                                    ServiceVersion version,
                                    PerformanceMetricsInfo pmi,
                                    String site)
    throws CaipServiceLocatorException, CaipInvocationException;

    /**
     * Binds to the given location of a service. Nothing is cached.
     */
    public ServiceFacade getServiceFailover(ServiceInfoVO serviceInfo,
                                            ServiceLocationVO serviceLocation,
                                            PerformanceMetricsInfo pmi)
    throws CaipServiceLocatorException, CaipInvocationException;

    /**
     * Drops the cached endpoint of a delegate id.
     */
    public void removeService(String serviceKey);

    /**
     * Drops the cached locations of a delegate id.
     */
    public void removeServiceLocations(String serviceKey);

    /**
     * Returns the cached untried locations of a delegate id, or null.
     */
    public ServiceInfoVO getServiceLocations(String serviceKey);
}
