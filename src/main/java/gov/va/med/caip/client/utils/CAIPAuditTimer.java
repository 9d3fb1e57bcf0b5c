package gov.va.med.caip.client.utils;

import gov.va.med.caip.client.config.BusinessDelegateDDInfo;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import org.apache.log4j.Logger;

/**
 * CAIP audit timer.
 * <P>
 * Measures one step of the CAIP client and logs its elapsed time when performance metrics are
 * enabled.
 *
 */
public class CAIPAuditTimer
{
    private PerformanceMetricsInfo _performanceMetricsInfo;
    private AuditTimerType _type;
    private long _startTime = -1;

    /**
     * Constructs the timer.
     *
     * @param performanceMetricsInfo Says whether timings are logged; may be null.
     * @param type What the timer measures.
     * @param start True to start the clock now.
     */
    public CAIPAuditTimer(PerformanceMetricsInfo performanceMetricsInfo, AuditTimerType type, boolean start)
    {
        if(_LOGGER.isDebugEnabled())
        {
            _LOGGER.debug("TRACE - Entering CAIPAuditTimer().");
        }

        _performanceMetricsInfo = performanceMetricsInfo;
        _type = type;
        if (start)
        {
            _startTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops the timer and logs the elapsed time for a business delegate.
     *
     * @param info The business delegate descriptor.
     */
    public void stopAndLog(BusinessDelegateDDInfo info)
    {
        log("delegate " + info.getDelegateId());
    }

    /**
     * Stops the timer and logs the elapsed time for a business delegate method.
     *
     * @param info The business delegate descriptor.
     * @param methodName The method invoked.
     */
    public void stopAndLog(BusinessDelegateDDInfo info, String methodName)
    {
        log("delegate " + info.getDelegateId() + " method " + methodName);
    }

    /**
     * Stops the timer and logs the elapsed time for a service.
     *
     * @param serviceInfo The service.
     */
    public void stopAndLog(ServiceInfoVO serviceInfo)
    {
        log("service " + serviceInfo.getName());
    }

    /**
     * Logs one timing line when metrics are enabled and the clock was started.
     */
    private void log(String subject)
    {
        if (_performanceMetricsInfo != null && _performanceMetricsInfo.isEnabled() && _startTime >= 0)
        {
            _LOGGER.info(_type + " " + subject + " took " + (System.currentTimeMillis() - _startTime) + " ms");
        }
    }

    // Log4j setup
    private static final Logger _LOGGER = Logger.getLogger(CAIPAuditTimer.class);
}
