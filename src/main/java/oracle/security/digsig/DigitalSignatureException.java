package oracle.security.digsig;

import java.util.Vector;

/**
 * 
 * This exception is thrown when the <code>DigitalSignatureManager</code>
 * reports errors.
 * 
 */
public class DigitalSignatureException extends Exception {

    String exText;

    Vector internalExceptions;

    /**
     * Constructor.
     * 
     * @param exText
     *            the description of the exception
     */
    public DigitalSignatureException(String exText) {
        // exText is kept apart from the message so toString can print it behind a fixed prefix.
        super(exText);
        this.exText = exText;
        internalExceptions = new Vector();
    }

    /**
     * Constructor.
     * 
     * @param exText
     *            the description of the exception
     * @param e
     *            the exception that caused this one
     */
    public DigitalSignatureException(String exText, Exception e) {
        super(exText);
        this.exText = exText;
        internalExceptions = new Vector();
        // The cause is kept in internalExceptions, not given to the Exception cause, so getCause
        // returns null.
        internalExceptions.addElement(e);
    }

    /**
     * Add another exception that was the cause of this one.
     * 
     * @param e
     *            a encapsulated exception
     */
    public void addInternalException(Exception e) {
        internalExceptions.addElement(e);
    }

    /**
     * Get all the exceptions that caused the <code>
     * DigitalSignatureException
     * </code> to be thrown.
     * 
     * @return Exception[] an array of exceptions
     */
    public Exception[] getInternalExceptions() {
        // Returns a new array each call; its order is the order in which exceptions were added.
        return (Exception[]) internalExceptions.toArray(new Exception[0]);
    }

    /**
     * Return a string representation of the exception.
     * 
     * @return String the string representation
     */
    public String toString() {
        // Omits any internal exceptions; read getInternalExceptions to see them.
        return "DigitalSignatureException: " + exText;
    }

}
