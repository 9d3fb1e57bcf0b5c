package gov.va.med.caip.client.location.exception;

/**
 * A service could not be located or bound.
 */
public class CaipServiceLocatorException extends Exception
{
    /**
     * Constructs the exception.
     * @param message what failed
     */
    public CaipServiceLocatorException(String message)
    {
        super(message);
    }

    /**
     * Constructs the exception with its cause.
     * @param message what failed
     * @param cause the underlying failure
     */
    public CaipServiceLocatorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
