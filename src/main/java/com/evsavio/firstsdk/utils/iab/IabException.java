/*
 * Exception that carries an IabResult; each constructor chains into the (IabResult, Exception)
 * one, so the message and the stored result always come from the same IabResult.
 */
package com.evsavio.firstsdk.utils.iab;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        // A null r throws NullPointerException here, because getMessage is called on it.
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /** Returns the IabResult associated with this exception. */
    public IabResult getResult() { return mResult; }
    private static final long serialVersionUID = 199999L;
}
