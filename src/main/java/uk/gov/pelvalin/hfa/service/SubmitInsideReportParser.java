/*
 * Turns the reply to a newly created inside report into an InsideReport object. The inherited
 * readConformingXMLResponse supplies the node, Simple XML binds it, and any binding failure is
 * logged and rethrown as UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReport;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class SubmitInsideReportParser extends ConformingResponseParser<InsideReport>
{

    @Override
    public InsideReport parseResponse(String response) throws Exception
    {
        InputNode in = readConformingXMLResponse(response);
        
        try {
            
            return new Persister().read(InsideReport.class, in);
        }
        catch (Exception e)
        {
            BaseApp.logError("failed to parse response on create inside report" + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }

}
