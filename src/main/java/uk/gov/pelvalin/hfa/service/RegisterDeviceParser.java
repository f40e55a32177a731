/*
 * Extracts the GUID string from a device registration reply. The inherited
 * readConformingXMLResponse supplies the XML node, Simple XML binds it to GUID, and any binding
 * failure becomes UnexpectedResponseError.
 */
package uk.gov.pelvalin.hfa.service;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;

import uk.gov.pelvalin.hfa.vo.GUID;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public class RegisterDeviceParser extends ConformingResponseParser<String>
{

    @Override
    public String parseResponse(String response) throws Exception
    {
        
        InputNode in = readConformingXMLResponse(response);
        
        try {
            
            GUID guid = new Persister().read(GUID.class, in);
            return guid.getValue();
        }
        catch (Exception e)
        {
            throw new UnexpectedResponseError();
        }        
    }
}
