package gov.va.med.caip.client.location;

import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.log4j.Logger;

/**
 * Calls a service through a JMS destination: each call sends one ObjectMessage holding the
 * parameters, with the method name as its JMSType. No answer comes back.
 */
public class ServiceFacadeJMSImpl implements ServiceFacade
{
    private ServiceInfoVO _serviceInfo;
    private ConnectionFactory _connectionFactory;
    private Destination _destination;

    /**
     * Constructs the facade.
     *
     * @param serviceInfo the service bound
     * @param connectionFactory the factory of the service's connections
     * @param destination the service's destination
     */
    public ServiceFacadeJMSImpl(ServiceInfoVO serviceInfo, ConnectionFactory connectionFactory, Destination destination)
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering ServiceFacadeJMSImpl()");}
        _serviceInfo = serviceInfo;
        _connectionFactory = connectionFactory;
        _destination = destination;
    }

    /**
     * Sends the parameters to the destination.
     * @return null
     */
    public Object invoke(String methodName, Object[] params) throws CaipInvocationException
    {
        if (_log.isDebugEnabled()) {_log.debug("TRACE - Entering invoke()");}
        Connection connection = null;
        try
        {
            connection = _connectionFactory.createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            ObjectMessage message = session.createObjectMessage((Serializable) params);
            message.setJMSType(methodName);
            session.createProducer(_destination).send(message);
        }
        catch (JMSException e)
        {
            throw new CaipInvocationException("Can not send " + methodName + " to service "
                                              + _serviceInfo.getName(), e);
        }
        finally
        {
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (JMSException e)
                {
                    _log.warn("Could not close JMS connection for: " + _serviceInfo.getName(), e);
                }
            }
        }
        return null;
    }

    private static final Logger _log = Logger.getLogger(ServiceFacadeJMSImpl.class);
}
