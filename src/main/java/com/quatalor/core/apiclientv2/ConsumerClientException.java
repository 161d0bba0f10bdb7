/*
 * Checked exception for consumer API failures. Besides its message, it may carry a string error
 * code with optional extra info, or an integer response code, depending on which constructor built
 * it.
 */
package com.quatalor.core.apiclientv2;

public class ConsumerClientException extends Exception
{
    public static final int NO_FIELDS_ERROR_CODE = 450;

    private static final long serialVersionUID = -8900616066431557643L;
    private String mCode = null;
    private String mAdditionalInfo = null;

    /**
     * Stays 0 unless the (int, String) constructor set it; the string-code constructors leave it
     * at 0.
     */
    private int responseCode;

    public ConsumerClientException(String message)
    {
        super( message );
    }

    /**
     * Matches ignoring case, so a stored code of abc matches ABC; returns false when no code was
     * set.
     */
    private boolean checkAPIError( String errorCode )
    {
        if ( mCode == null )
        {
            return false;
        }
        else
        {
            return ( mCode.compareToIgnoreCase( errorCode ) == 0 );
        }
    }

    public String getAdditionalInfo()
    {
        return mAdditionalInfo;
    }

    public String getCode()
    {
        return mCode;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    public boolean hasAdditionalInfo()
    {
        return mAdditionalInfo != null;
    }

    /**
     * Unlike checkAPIError, this match is case-sensitive, and a null stored code never matches.
     */
    public boolean hasErrorCode( String errorCode )
    {
        return mCode != null && mCode.equals( errorCode );
    }

    public ConsumerClientException( String message, String code )
    {
        super( message );
        mCode = code;
    }

    /**
     * Leaves mCode and mAdditionalInfo null, so hasErrorCode returns false and hasAdditionalInfo
     * returns false.
     */
    public ConsumerClientException( int responseCode, String message )
    {
        super( message );
        this.responseCode = responseCode;
    }

    public ConsumerClientException( String message, String code, String additionalInfo )
    {
        super( message );
        mCode = code;
        mAdditionalInfo = additionalInfo;
    }
}
