package gov.va.med.caip.client.exceptions;

/**
 * A call to a bound service failed.
 */
public class CaipInvocationException extends Exception
{
    /**
     * Constructs the exception.
     * @param message what failed
     */
    public CaipInvocationException(String message)
    {
        super(message);
    }

    /**
     * Constructs the exception with its cause.
     * @param message what failed
     * @param cause the underlying failure
     */
    public CaipInvocationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
