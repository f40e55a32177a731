/*
 * Reads the server's reply to an added comment back into an InsideReportComment. The inherited
 * readConformingXMLResponse produces the XML node, Simple XML binds it, and a binding failure is
 * logged with its message and rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReportComment;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class SubmitCommentParser extends ConformingResponseParser<InsideReportComment>
{

    @Override
    public InsideReportComment parseResponse(String response) throws Exception
    {
        InputNode in = readConformingXMLResponse(response);
        
        try {
            
            return new Persister().read(InsideReportComment.class, in);
        }
        catch (Exception e)
        {
            BaseApp.logError("failed to parse response on add comment " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }    
    }
}
