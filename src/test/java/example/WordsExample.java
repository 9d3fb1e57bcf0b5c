package example;

import gov.va.med.caip.client.businessdelegate.BusinessDelegate;
import gov.va.med.caip.client.config.BusinessDelegateDDInfoImpl;
import gov.va.med.caip.client.config.NdsConnectionDDInfo;
import gov.va.med.caip.client.config.PerformanceMetricsInfo;
import gov.va.med.caip.client.exceptions.CaipInvocationException;
import gov.va.med.caip.client.factory.BusinessDelegateFactory;
import gov.va.med.caip.client.location.ServiceFacade;
import gov.va.med.soa.utils.enum_.TechnologyType;
import gov.va.med.soa.utils.service.ServiceInfoVO;
import gov.va.med.soa.utils.service.ServiceLocationVO;
import gov.va.med.soa.utils.service.ServiceVersion;
import gov.va.med.soa.utils.service.ServiceVersionVO;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.AccessController;
import java.util.TreeMap;

import javax.ejb.EJBHome;
import javax.naming.InitialContext;
import javax.security.auth.Subject;

import standin.NamingDirectory;

/**
 * The library's example: a caller's part. It registers a words service with two remote-EJB
 * locations in the naming directory stand-in, gets its business delegate from the factory, calls
 * it for each word given, then makes the primary fail and calls once more.
 */
public class WordsExample
{
    /** The JNDI provider of the stand-in tree, named by every location and directory entry. */
    public static final String PROVIDER = "org.osjava.sj.MemoryContextFactory";

    /** One directory for the JVM: the locator may keep the home it found. */
    private static final NamingDirectory _DIRECTORY = new NamingDirectory();

    /**
     * The business interface the caller uses.
     */
    public interface Words
    {
        /**
         * Returns the word shouted, with what the service says of it.
         */
        public String shout(String word) throws CaipInvocationException;
    }

    /**
     * The remote home of the words service.
     */
    public interface WordsHome extends EJBHome
    {
        /**
         * Returns the bean.
         */
        public WordsService create();
    }

    /**
     * The caller's business delegate: it calls the words service through its facade.
     */
    public static class WordsDelegate implements Words, BusinessDelegate
    {
        private ServiceFacade _facade;

        public ServiceVersion getServiceVersion()
        {
            return new ServiceVersionVO(1, 0, 0, 0);
        }

        public void setServiceFacade(ServiceFacade serviceFacade)
        {
            _facade = serviceFacade;
        }

        public String shout(String word) throws CaipInvocationException
        {
            if (word.length() == 0)
            {
                throw new IllegalArgumentException("No word given.");
            }
            return (String) _facade.invoke("shout", new Object[] {word});
        }
    }

    /**
     * The bean of the words service at one location.
     */
    public static class WordsService
    {
        private String _where;
        private boolean _failing = false;
        private int _calls = 0;
        private Subject _caller;

        /**
         * @param where the name of the location, given in each answer
         */
        public WordsService(String where)
        {
            _where = where;
        }

        /**
         * Shouts the word and counts its letters; fails while the service is set to fail.
         */
        public String shout(String word)
        {
            _calls++;
            _caller = Subject.getSubject(AccessController.getContext());
            if (_failing)
            {
                throw new IllegalStateException("The " + _where + " service is down.");
            }
            return word.toUpperCase() + "! (" + word.length() + " letters, from the " + _where + ")";
        }

        /**
         * Makes every later call fail, or work again.
         */
        public void setFailing(boolean failing)
        {
            _failing = failing;
        }

        /**
         * Returns how many calls reached this bean.
         */
        public int getCalls()
        {
            return _calls;
        }

        /**
         * Returns the subject the last call ran as.
         */
        public Subject getCaller()
        {
            return _caller;
        }

        /**
         * Returns a home of the given interface whose create() gives this bean.
         */
        public Object home(Class homeInterface)
        {
            return Proxy.newProxyInstance(homeInterface.getClassLoader(), new Class[] {homeInterface}, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] params)
                {
                    return method.getName().equals("create") ? WordsService.this : null;
                }
            });
        }
    }

    /**
     * Returns a location in the stand-in JNDI tree.
     */
    public static ServiceLocationVO location(int priority, String jndiName, String user, String password)
    {
        ServiceLocationVO location = new ServiceLocationVO();
        location.setPriority(priority);
        location.setProvider(PROVIDER);
        location.setUrl("http://localhost/" + jndiName);
        location.setLocation(jndiName);
        location.setPrincipal(user);
        location.setCredential(password);
        return location;
    }

    /**
     * Returns a descriptor of the words delegate.
     */
    public static BusinessDelegateDDInfoImpl descriptor(String delegateId)
    {
        BusinessDelegateDDInfoImpl info = new BusinessDelegateDDInfoImpl();
        info.setDelegateId(delegateId);
        info.setImplementationClassName(WordsDelegate.class.getName());
        info.setTechnologyType(TechnologyType.EJB_REMOTE);
        info.setApplication("example");
        return info;
    }

    /**
     * Binds the naming directory stand-in and initializes the factory with two directory
     * entries, the first of which names nothing bound.
     */
    public static NamingDirectory startDirectory(PerformanceMetricsInfo metrics) throws Exception
    {
        new InitialContext().rebind("NamingDirectory", _DIRECTORY);

        TreeMap entries = new TreeMap();
        String[] names = {"NoSuchDirectory", "NamingDirectory"};
        for (int i = 0; i < names.length; i++)
        {
            NdsConnectionDDInfo entry = new NdsConnectionDDInfo();
            entry.setPriority(i + 1);
            entry.setName(names[i]);
            entry.setProvider(PROVIDER);
            entry.setUrl("http://localhost/" + names[i]);
            entry.setUser("nds");
            entry.setPassWord("nds-secret");
            entries.put(Integer.valueOf(i + 1), entry);
        }
        BusinessDelegateFactory.initialize(entries, metrics, "example");
        return _DIRECTORY;
    }

    /**
     * Runs the example.
     *
     * @param args the words to shout
     */
    public static void main(String[] args) throws Exception
    {
        if (args.length == 0)
        {
            System.out.println("Give the words to shout.");
            return;
        }
        PerformanceMetricsInfo metrics = new PerformanceMetricsInfo();
        metrics.setEnabled(true);
        NamingDirectory directory = startDirectory(metrics);

        WordsService primary = new WordsService("primary");
        WordsService alternate = new WordsService("alternate");
        InitialContext jndi = new InitialContext();
        jndi.bind("WordsPrimary", primary.home(WordsHome.class));
        jndi.bind("WordsAlternate", alternate.home(WordsHome.class));

        ServiceInfoVO service = new ServiceInfoVO();
        service.setName(WordsDelegate.class.getName());
        service.setTechnology(TechnologyType.EJB_REMOTE);
        service.addServiceLocation(location(1, "WordsPrimary", "primary", "primary-secret"));
        service.addServiceLocation(location(2, "WordsAlternate", "alternate", "alternate-secret"));
        directory.register(service);

        Words words = (Words) BusinessDelegateFactory.getBusinessDelegate(descriptor("words"));
        for (int i = 0; i < args.length; i++)
        {
            System.out.println(args[i] + " -> " + words.shout(args[i]));
        }

        primary.setFailing(true);
        System.out.println("After the primary fails: " + args[0] + " -> " + words.shout(args[0]));
    }
}
