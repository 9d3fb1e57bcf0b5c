/*
 * Drives ServiceLocatorImpl directly: each test registers a service in the in-memory naming
 * directory under its own name, binds what its locations point to in JNDI, then asks the locator
 * through get() or getServiceFailover. The directory, the JNDI tree and the locator singleton are
 * set up once and shared, so a name reused across tests would meet the facade or locations the
 * locator kept from the earlier test. The tests cover remote and local EJB, JMS, web service and
 * OTHER locations, the cache, priority order, failover and the two locator exceptions.
 */
package gov.va.med.caip.client.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import example.WordsExample;
import example.WordsExample.WordsHome;
import example.WordsExample.WordsService;
import gov.va.med.caip.client.config.BusinessDelegateDDInfoImpl;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.location.exception.CaipServiceLocatorException;
import gov.va.med.caip.client.location.exception.CaipServiceLocatorFinderException;
import gov.va.med.soa.utils.enum_.TechnologyType;
import gov.va.med.soa.utils.service.ServiceInfoVO;
import gov.va.med.soa.utils.service.ServiceLocationVO;
import gov.va.med.soa.utils.service.ServiceVersionVO;

import java.util.Iterator;
import java.util.Properties;

import javax.ejb.EJBLocalHome;
import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.xml.rpc.Stub;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.NamingDirectory;

/**
 * ServiceLocatorImpl on the stand-ins. Every lookup goes through the first directory entry,
 * which names nothing, before the second answers.
 */
public class ServiceLocatorImplTest
{
    private static NamingDirectory _directory;
    /**
     * Set once in startDirectory; the locator keeps its cache from one test to the next.
     */
    private static ServiceLocator _locator;

    /** A local home of the words service. */
    public interface WordsLocalHome extends EJBLocalHome
    {
        public WordsService create();
    }

    /** A web service client proxy that answers with the endpoint address it was given. */
    public static class WordsStub implements Stub
    {
        private Properties _properties = new Properties();

        public void _setProperty(String name, Object value)
        {
            _properties.put(name, value);
        }

        public Object _getProperty(String name)
        {
            return _properties.get(name);
        }

        public Iterator _getPropertyNames()
        {
            return _properties.keySet().iterator();
        }

        public String echo(String word)
        {
            // ENDPOINT_ADDRESS_PROPERTY is the javax.xml.rpc.Stub constant for the endpoint
            // address; it is null until the locator sets it.
            return word + "@" + _properties.get(ENDPOINT_ADDRESS_PROPERTY);
        }
    }

    @BeforeClass
    public static void startDirectory() throws Exception
    {
        _directory = WordsExample.startDirectory(new PerformanceMetricsInfo());
        _locator = ServiceLocatorImpl.getInstance(null);
    }

    /** A location of a new bean, bound under the given name through the given home interface. */
    private static ServiceLocationVO bean(int priority, String jndiName, Class homeInterface) throws Exception
    {
        // The bean is named by its JNDI name, so each answer tells which location served it.
        new InitialContext().rebind(jndiName, new WordsService(jndiName).home(homeInterface));
        // These locations carry no user or password.
        return WordsExample.location(priority, jndiName, null, null);
    }

    private static ServiceInfoVO register(String name, TechnologyType type, ServiceLocationVO[] locations)
    {
        ServiceInfoVO service = new ServiceInfoVO();
        service.setName(name);
        service.setTechnology(type);
        for (int i = 0; i < locations.length; i++)
        {
            service.addServiceLocation(locations[i]);
        }
        // Replaces any earlier registration of the same name, which primaryIsCachedUntilRemoved
        // uses to empty a service's locations.
        _directory.register(service);
        return service;
    }

    /** Gets the service of that name for the delegate id of the same name. */
    private static ServiceFacade get(String name) throws Exception
    {
        BusinessDelegateDDInfoImpl info = WordsExample.descriptor(name);
        // The implementation class name is set to the name the service was registered under, and
        // the delegate id is that name too.
        info.setImplementationClassName(name);
        return _locator.getService(info, new ServiceVersionVO(1, 0, 0, 0), null, "test");
    }

    private static Object shout(ServiceFacade facade) throws Exception
    {
        return facade.invoke("shout", new Object[] {"hi"});
    }

    @Test
    public void primaryIsCachedUntilRemoved() throws Exception
    {
        register("cached", TechnologyType.EJB_REMOTE, new ServiceLocationVO[] {bean(1, "cachedPrimary", WordsHome.class)});
        ServiceFacade facade = get("cached");
        assertEquals("HI! (2 letters, from the cachedPrimary)", shout(facade));

        // the directory now knows no location, and a cached service does not ask it
        register("cached", TechnologyType.EJB_REMOTE, new ServiceLocationVO[0]);
        assertSame(facade, get("cached"));

        // Once removed, the next get asks the directory again, finds no location and throws the
        // finder exception.
        _locator.removeService("cached");
        try
        {
            get("cached");
            fail("expected CaipServiceLocatorFinderException");
        }
        catch (CaipServiceLocatorFinderException e)
        {
        }
    }

    @Test
    public void unboundPrimaryBindsTheNextAndKeepsTheUntried() throws Exception
    {
        // registered out of order: the locator sorts them by priority
        register("fallback", TechnologyType.EJB_REMOTE, new ServiceLocationVO[] {
            bean(3, "fallbackThird", WordsHome.class),
            WordsExample.location(1, "fallbackUnbound", null, null),
            bean(2, "fallbackSecond", WordsHome.class)});

        // Priority 1 has nothing bound, so the locator goes on to priority 2; priority 3 is never
        // tried.
        ServiceFacade facade = get("fallback");
        assertEquals("HI! (2 letters, from the fallbackSecond)", shout(facade));
        // A new facade on the next get: with the primary unbound, the facade bound to the fallback
        // location is not cached.
        assertNotSame(facade, get("fallback"));
        // Only the untried priority 3 remains: the unbound primary and the bound second are no
        // longer among the kept locations.
        ServiceInfoVO untried = _locator.getServiceLocations("fallback");
        assertEquals(1, untried.getLocations().size());
        // getTarget gives the location's JNDI name here, since that name is not blank.
        assertEquals("fallbackThird", untried.getServiceLocation(0).getTarget());
    }

    @Test
    public void unknownServiceIsALocatorException() throws Exception
    {
        try
        {
            get("nobody");
            fail("expected CaipServiceLocatorException");
        }
        catch (CaipServiceLocatorException e)
        {
            // The directory holds no service named nobody, which gives the plain locator
            // exception; a registered service with no location that binds gives the finder
            // subclass instead, as in primaryIsCachedUntilRemoved.
            assertFalse(e instanceof CaipServiceLocatorFinderException);
        }
    }

    @Test
    public void jmsSendsTheParamsWithTheMethodName() throws Exception
    {
        // An ActiveMQ broker inside this JVM with persistence off, so the queue lives only as long
        // as the JVM.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false");
        InitialContext jndi = new InitialContext();
        jndi.rebind("WordsFactory", factory);
        jndi.rebind("WordsQueue", new ActiveMQQueue("words"));
        ServiceLocationVO location = WordsExample.location(1, "WordsQueue", null, null);
        // The location names the queue, and the connection factory is looked up under its own JNDI
        // name.
        location.setFactoryLocation("WordsFactory");
        register("jms", TechnologyType.JMS, new ServiceLocationVO[] {location});

        Connection receiver = factory.createConnection();
        try
        {
            // The connection must be started for the consumer to receive; unstarted, receive would
            // wait out its timeout.
            receiver.start();
            MessageConsumer consumer = receiver.createSession(false, Session.AUTO_ACKNOWLEDGE).createConsumer(new ActiveMQQueue("words"));

            // A JMS call sends and gets no answer, so invoke returns null.
            assertNull(shout(get("jms")));
            // Waits at most 10000 ms for the message the call sent.
            ObjectMessage message = (ObjectMessage) consumer.receive(10000);
            assertEquals("shout", message.getJMSType());
            // The method name travels as the JMS type and the params array as the object body.
            assertArrayEquals(new Object[] {"hi"}, (Object[]) message.getObject());
        }
        finally
        {
            receiver.close();
        }
    }

    @Test
    public void localEjbCallsTheBean() throws Exception
    {
        // An EJB_LOCAL location whose home is bound through the local home interface.
        register("local", TechnologyType.EJB_LOCAL, new ServiceLocationVO[] {bean(1, "localBean", WordsLocalHome.class)});
        assertEquals("HI! (2 letters, from the localBean)", shout(get("local")));
    }

    @Test
    public void webServiceProxyGetsTheLocationsUrl() throws Exception
    {
        ServiceLocationVO location = WordsExample.location(1, "ws", null, null);
        // The provider names the client class; the answer shows a WordsStub was made and given the
        // location's URL as its endpoint address.
        location.setProvider(WordsStub.class.getName());
        register("ws", TechnologyType.WEB_SERVICE, new ServiceLocationVO[] {location});
        // hi, then @, then the URL that location() built from the name ws.
        assertEquals("hi@http://localhost/ws", get("ws").invoke("echo", new Object[] {"hi"}));
    }

    @Test
    public void otherTechnologyBindsNothingAndKeepsEveryLocation() throws Exception
    {
        register("other", TechnologyType.OTHER, new ServiceLocationVO[] {
            WordsExample.location(1, "a", null, null), WordsExample.location(2, "b", null, null)});
        // The locator binds nothing for OTHER and returns null, and neither location is taken out
        // of those it keeps.
        assertNull(get("other"));
        assertEquals(2, _locator.getServiceLocations("other").getLocations().size());
    }

    @Test
    public void printedLocationHidesTheCredential() throws Exception
    {
        register("printed", TechnologyType.OTHER, new ServiceLocationVO[] {WordsExample.location(1, "a", "primary", "primary-secret")});
        assertNull(get("printed"));
        String printed = _locator.getServiceLocations("printed").getServiceLocation(0).toString();
        // The message argument shows the printed text if it holds the credential.
        assertFalse(printed, printed.contains("primary-secret"));
    }

    @Test
    public void failoverBindsTheGivenLocationAndCachesNothing() throws Exception
    {
        ServiceInfoVO service = register("given", TechnologyType.EJB_REMOTE, new ServiceLocationVO[] {
            bean(1, "givenPrimary", WordsHome.class), bean(2, "givenAlternate", WordsHome.class)});

        // Location 1 is the priority 2 alternate, bound from the ServiceInfoVO given rather than
        // one from the directory.
        ServiceFacade facade = _locator.getServiceFailover(service, service.getServiceLocation(1), null);
        assertEquals("HI! (2 letters, from the givenAlternate)", shout(facade));
        // get still binds the primary: the failover facade was not put in the cache.
        assertEquals("HI! (2 letters, from the givenPrimary)", shout(get("given")));
    }

    @Test
    public void targetFallsBackToTheUrlWhenTheLocationIsBlank()
    {
        ServiceLocationVO location = WordsExample.location(1, " ", null, null);
        assertEquals("http://localhost/ ", location.getTarget());
    }
}
