/*
 * Checks the reply to an outside report submission and returns nothing on success. Only the exact
 * text SUCCESS counts as success. Any other reply is read as XML, and its root value becomes the
 * message of a RemoteServerError; a null reply or text that is not XML gives
 * UnexpectedResponseError instead.
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;

import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.RemoteServerError;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class SubmitOutsideReportParser implements Parser<Void>
{

    @Override
    public Void parseResponse(String response) throws Exception
    {

        // Successful report submissions return a short string value
        // Errors return XML.
        
        if ("SUCCESS".equals(response)) {
            return null;
        }
        else
        {
            InputNode in;
            try {
                in = NodeBuilder.read(new StringReader(response));
            }
            catch(Exception e)
            {
                throw new UnexpectedResponseError();
            }
            
           // This is thrown whenever the XML reads cleanly, so a reply such as "success" in lower
           // case also ends here or in the error above.
           throw new RemoteServerError( in.getValue());
        }

    }

}
