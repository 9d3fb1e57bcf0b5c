package gov.va.med.soa.utils.enum_;

import java.io.Serializable;

/**
 * Type-safe enumeration of the states of a service location.
 */
public final class ServiceStateEnum
    implements Serializable
{
    static final long serialVersionUID = -2601574437880513217L;

    /** The state of the service is not known. */
    public static final ServiceStateEnum UNKNOWN = new ServiceStateEnum("UNKNOWN");

    private final String _name;

    private ServiceStateEnum(String name)
    {
        _name = name;
    }

    /**
     * Returns the name of the state.
     */
    public String toString()
    {
        return _name;
    }

    /**
     * Keeps one instance of the state when it arrives serialized.
     */
    private Object readResolve()
    {
        return UNKNOWN;
    }
}
