/*
 * Reads an XML list of outside reports into OutsideReport objects using Simple XML, in two stages:
 * NodeBuilder first turns the raw text into a node tree, then Persister binds that tree to
 * OutsideReportList. A failure in either stage becomes UnexpectedResponseError, and only the
 * binding stage logs its cause.
 */
package uk.gov.pelvalin.hfa.service;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.NodeBuilder;

import uk.gov.pelvalin.hfa.vo.OutsideReport;
import uk.gov.pelvalin.hfa.vo.OutsideReportList;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;
import uk.gov.pelvalin.lib2.BaseApp;

public class OutsideReportParser implements Parser<List<OutsideReport>>
{
    @Override
    public List<OutsideReport> parseResponse(String response) throws Exception
    {

        InputNode in;
        try {
            in = NodeBuilder.read(new StringReader(response));
        }
        catch(Exception e)
        {
            throw new UnexpectedResponseError();
        }
        
        try {
            OutsideReportList orl = new Persister().read(OutsideReportList.class, in);
            // When the bound list has no reports and getReports returns null, an empty list is
            // returned instead, so callers never receive null.
            return orl.getReports() != null ? orl.getReports() : new ArrayList<OutsideReport>();
        } catch (Exception e) {
            BaseApp.logError("Failed to parse outside report list: " + e.getLocalizedMessage());
            throw new UnexpectedResponseError();
        }
    }

}
