package gov.va.med.soa.utils.enum_;

import java.io.Serializable;

/**
 * Type-safe enumeration of the technologies through which a service can be reached. The locator
 * switches on {@link #value()}.
 */
public final class TechnologyType
    implements Serializable
{
    static final long serialVersionUID = 4473085215432405566L;

    /** A JMS destination. */
    public static final TechnologyType JMS = new TechnologyType(0, "JMS");

    /** A remote EJB home. */
    public static final TechnologyType EJB_REMOTE = new TechnologyType(1, "EJB_REMOTE");

    /** A local EJB home. */
    public static final TechnologyType EJB_LOCAL = new TechnologyType(2, "EJB_LOCAL");

    /** Any other technology; the locator leaves it unbound and hands the locations to the caller. */
    public static final TechnologyType OTHER = new TechnologyType(3, "OTHER");

    /** A web service proxy. */
    public static final TechnologyType WEB_SERVICE = new TechnologyType(4, "WEB_SERVICE");

    private static final TechnologyType[] _VALUES = {JMS, EJB_REMOTE, EJB_LOCAL, OTHER, WEB_SERVICE};

    private final int _value;
    private final String _name;

    private TechnologyType(int value, String name)
    {
        _value = value;
        _name = name;
    }

    /**
     * Returns the numeric value of the technology.
     * @return int -- 0 JMS, 1 EJB_REMOTE, 2 EJB_LOCAL, 3 OTHER, 4 WEB_SERVICE.
     */
    public int value()
    {
        return _value;
    }

    /**
     * Returns the name of the technology.
     */
    public String toString()
    {
        return _name;
    }

    /**
     * Keeps one instance per value when a type arrives serialized.
     */
    private Object readResolve()
    {
        return _VALUES[_value];
    }
}
