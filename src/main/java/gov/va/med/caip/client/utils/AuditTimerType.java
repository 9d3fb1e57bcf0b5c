package gov.va.med.caip.client.utils;

/**
 * Type-safe enumeration of what a CAIPAuditTimer measures.
 */
public final class AuditTimerType
{
    /** One invocation of a business delegate method. */
    public static final AuditTimerType TIMER_INVOKE = new AuditTimerType("TIMER_INVOKE");

    /** One naming directory lookup. */
    public static final AuditTimerType TIMER_NDS_LOOKUP = new AuditTimerType("TIMER_NDS_LOOKUP");

    /** The lookup and narrowing of one service endpoint. */
    public static final AuditTimerType TIMER_NARROW = new AuditTimerType("TIMER_NARROW");

    private final String _name;

    private AuditTimerType(String name)
    {
        _name = name;
    }

    /**
     * Returns the name of the timer type.
     */
    public String toString()
    {
        return _name;
    }
}
