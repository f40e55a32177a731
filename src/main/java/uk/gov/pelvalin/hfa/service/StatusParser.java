/*
 * Binds an XML status reply to a Status object. The inherited readConformingXMLResponse reads the
 * text into a node, Simple XML maps it, and a mapping failure is logged in full, by the
 * exception's own string form, then rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.Status;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class StatusParser extends ConformingResponseParser<Status>
{

    @Override
    public Status parseResponse(String response) throws Exception
    {
        InputNode in = readConformingXMLResponse(response);
        
        try
        {
            return new Persister().read(Status.class, in);
        }
        catch(Exception e)
        {
            BaseApp.logError("Failed to parse response in get status: " + e);
            throw new UnexpectedResponseError();
        }
    }


}
