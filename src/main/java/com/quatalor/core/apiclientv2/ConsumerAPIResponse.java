/*
 * Holds the outcome of one consumer API call, which is either a parsed model or the exception that
 * ended the call, together with the request parameters and a flag for cached results. getData
 * rethrows a stored error instead of returning data.
 */
package com.quatalor.core.apiclientv2;

import com.quatalor.core.model.ModelBase;

public class ConsumerAPIResponse
{
    private ConsumerClientException mError = null;
    private ModelBase mData = null;
    private ConsumerAPIClientParams mParams = null;
    /**
     * Both constructors leave this false; only setFromCache changes it.
     */
    private boolean mFromCache = false;

    public ConsumerAPIResponse( ModelBase data, ConsumerAPIClientParams params )
    {
        mError = null;
        mParams = params;
        mData = data;
    }

    public ConsumerAPIResponse( ConsumerClientException error, ConsumerAPIClientParams params )
    {
        mError = error;
        mParams = params;
    }

    public ModelBase getData() throws ConsumerClientException
    {
        if ( mError != null )
        {
            throw mError;
        }

        return mData;
    }

    public boolean getFromCache()
    {
        return mFromCache;
    }

    public ConsumerAPIClientParams getParams()
    {
        return mParams;
    }

    public void setFromCache( boolean fromCache )
    {
        mFromCache = fromCache;
    }
}
