/*
 * Checks that business delegates from BusinessDelegateFactory reach their words beans through the
 * locations registered in the in-memory naming directory, run as each location's user, and on a
 * failed call try the same location once more before moving to the next. startDirectory runs once
 * for the class, so the directory, the factory and the JNDI tree are shared by every test, and
 * each test binds and registers under its own delegate id. delegate() is the common path: bind the
 * beans' homes, register the service, then ask the factory, so the locations exist before the
 * factory is asked.
 */
package gov.va.med.caip.client.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.security.auth.UserPrincipal;

import example.WordsExample;
import example.WordsExample.Words;
import example.WordsExample.WordsDelegate;
import example.WordsExample.WordsHome;
import example.WordsExample.WordsService;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.caip.client.location.ServiceLocator;
import gov.va.med.caip.client.location.ServiceLocatorImpl;
import gov.va.med.soa.utils.enum_.TechnologyType;
import gov.va.med.soa.utils.service.ServiceInfoVO;

import javax.naming.InitialContext;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.NamingDirectory;

/**
 * Business delegates from the factory, and DelegateProxy's rebind and failover.
 */
public class BusinessDelegateFactoryTest
{
    /**
     * Shared by all tests; every registration here uses the same service name, so each call to
     * delegate() replaces the entry an earlier test left.
     */
    private static NamingDirectory _directory;

    @BeforeClass
    public static void startDirectory() throws Exception
    {
        // Metrics are left as constructed, unlike WordsExample, which enables them; CAIPUtilsTest
        // shows such metrics log nothing.
        _directory = WordsExample.startDirectory(new PerformanceMetricsInfo());
    }

    /**
     * Registers the words service at the given beans, the first the primary, and returns its
     * delegate. The primary logs in as "primary", the alternates as "alternate".
     */
    private static Words delegate(String delegateId, WordsService[] beans) throws Exception
    {
        ServiceInfoVO service = new ServiceInfoVO();
        // This name matches the implementation class name that WordsExample.descriptor sets, just
        // as ServiceLocatorImplTest.get matches its registered name by setting that class name.
        service.setName(WordsDelegate.class.getName());
        service.setTechnology(TechnologyType.EJB_REMOTE);
        for (int i = 0; i < beans.length; i++)
        {
            // JNDI names are the delegate id plus the index, e.g. failover0, failover1, failover2;
            // rebind, unlike bind, does not throw when a name is already bound.
            new InitialContext().rebind(delegateId + i, beans[i].home(WordsHome.class));
            String user = (i == 0) ? "primary" : "alternate";
            // Priority equals the index, so the primary has priority 0 and the array order is the
            // order in which locations are tried.
            service.addServiceLocation(WordsExample.location(i, delegateId + i, user, user + "-secret"));
        }
        _directory.register(service);
        return (Words) BusinessDelegateFactory.getBusinessDelegate(WordsExample.descriptor(delegateId));
    }

    /**
     * Reads the subject of the bean's last call; if that call ran with no subject, getCaller is
     * null and this throws NullPointerException. UserPrincipal compares by name, so a new instance
     * matches the one the login added.
     */
    private static boolean ranAs(WordsService bean, String user)
    {
        return bean.getCaller().getPrincipals().contains(new UserPrincipal(user));
    }

    @Test
    public void delegateCallsItsServiceAsTheLocationsSubject() throws Exception
    {
        WordsService bean = new WordsService("primary");
        Words words = delegate("call", new WordsService[] {bean});

        // toUpperCase gives HI and "hi".length() is 2.
        assertEquals("HI! (2 letters, from the primary)", words.shout("hi"));
        // The call ran as the subject of the primary location's login.
        assertTrue(ranAs(bean, "primary"));
    }

    @Test
    public void failedCallRebindsThenFailsOverWithTwoTriesEach() throws Exception
    {
        WordsService[] beans = {new WordsService("primary"), new WordsService("first"), new WordsService("second")};
        beans[0].setFailing(true);
        // The primary and the first alternate fail on every call, so only the second alternate can
        // answer.
        beans[1].setFailing(true);
        Words words = delegate("failover", beans);

        assertEquals("HI! (2 letters, from the second)", words.shout("hi"));
        // Each failing location takes two calls, the call and one retry after the rebind, before
        // the next is tried; the second alternate answers on its first call.
        assertEquals(2, beans[0].getCalls());
        assertEquals(2, beans[1].getCalls());
        assertEquals(1, beans[2].getCalls());

        // the failover passed the alternate's subject on, so the next call runs as it
        words.shout("again");
        assertTrue(ranAs(beans[2], "alternate"));
    }

    @Test
    public void everyLocationFailingEndsInTheInvocationException() throws Exception
    {
        WordsService[] beans = {new WordsService("primary"), new WordsService("first"), new WordsService("second")};
        for (int i = 0; i < beans.length; i++)
        {
            beans[i].setFailing(true);
        }
        Words words = delegate("allfail", beans);

        try
        {
            words.shout("hi");
            fail("expected CaipInvocationException");
        }
        catch (CaipInvocationException e)
        {
            // 1 + 1 on the primary, then 2 on each alternate
            assertEquals(2, beans[0].getCalls());
            assertEquals(2, beans[1].getCalls());
            assertEquals(2, beans[2].getCalls());
        }
    }

    @Test
    public void otherExceptionPassesThroughWithoutRebind() throws Exception
    {
        // The one location works: the failure comes from WordsDelegate itself, which refuses an
        // empty word with IllegalArgumentException.
        Words words = delegate("other", new WordsService[] {new WordsService("primary")});
        ServiceLocator locator = ServiceLocatorImpl.getInstance(null);
        // The locations the locator holds for this delegate id, taken before the failing call.
        ServiceInfoVO locations = locator.getServiceLocations("other");

        try
        {
            // The empty word is refused before the facade is called, so no location is tried.
            words.shout("");
            fail("expected IllegalArgumentException");
        }
        catch (IllegalArgumentException e)
        {
            // The same instance afterwards shows the locator neither looked up nor rebound the
            // service for this exception.
            assertSame(locations, locator.getServiceLocations("other"));
        }
    }
}
