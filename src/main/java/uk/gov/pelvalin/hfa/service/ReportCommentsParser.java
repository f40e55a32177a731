/*
 * Binds an XML comments reply to an InsideReportCommentList with Simple XML, after the inherited
 * readConformingXMLResponse has read the raw text into a node.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.InsideReportCommentList;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class ReportCommentsParser extends ConformingResponseParser<InsideReportCommentList>
{

    @Override
    public InsideReportCommentList parseResponse(String response) throws Exception
    {
        InputNode in = readConformingXMLResponse(response);
        
        try {
            InsideReportCommentList list = new Persister().read(InsideReportCommentList.class, in);
            return list;
        }
        catch (Exception e)
        {
            // The cause is logged first because the UnexpectedResponseError thrown next carries
            // none of its detail.
            BaseApp.logError("failed to parse response on get report comments " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }

    }
}
