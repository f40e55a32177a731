/*
 * Turns a JSON array of report categories into OutsideReportCategory objects, each with its extra
 * fields and, for each field, its option lists, by walking three levels of nested JSON arrays in
 * the order they appear. Every key is read with getString or getJSONArray, which throw when the
 * key is absent. That failure, or malformed JSON, aborts the whole parse as
 * UnexpectedResponseError, so a caller gets either the complete list or none.
 */
package uk.gov.pelvalin.hfa.service;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.gov.pelvalin.hfa.vo.OutsideReportCategory;
import uk.gov.pelvalin.hfa.vo.OutsideReportExtraField;
import uk.gov.pelvalin.hfa.vo.OutsideReportOptionList;
import uk.gov.pelvalin.lib.http.Parser;
import uk.gov.pelvalin.lib.http.errors.UnexpectedResponseError;

public final class OutsideReportCategoriesParser implements Parser<List<OutsideReportCategory>>
{

    @Override
    public List<OutsideReportCategory> parseResponse(String response) throws Exception {
        
        try {
            JSONArray jsonTypes = new JSONArray(response);
            List<OutsideReportCategory> types = new ArrayList<OutsideReportCategory>();
            for (int i = 0; i < jsonTypes.length(); i++) {
                JSONObject jsonType = jsonTypes.getJSONObject(i);
                OutsideReportCategory type = new OutsideReportCategory();
                type.setName(jsonType.getString("title"));
                type.setAlert(jsonType.getString("alertText"));
                // Only the exact text "true" sets the flag; "True", "yes" or any other text leaves
                // it false.
                type.setFiltered(jsonType.getString("filtered").equals("true"));
                type.setImageName(jsonType.getString("imageName"));
                type.setImagePrefix(jsonType.getString("imagePrefix"));
                
                List<OutsideReportExtraField> extraFields = new ArrayList<OutsideReportExtraField>();
                // The extraFields array must be present even when empty; an empty array gives a
                // category with an empty field list.
                JSONArray jsonExtraFields = jsonType.getJSONArray("extraFields");
                for (int j = 0; j < jsonExtraFields.length(); j++) {
                    JSONObject jsonExtraField = jsonExtraFields.getJSONObject(j);
                    OutsideReportExtraField extraField = new OutsideReportExtraField();
                    extraField.setName(jsonExtraField.getString("headerName"));
                    extraField.setLabel(jsonExtraField.getString("labelName"));
                    // The same strict rule as filtered applies: the field is mandatory only when
                    // the text is exactly "true".
                    extraField.setMandatory(jsonExtraField.getString("mandatory").equals("true"));
                    extraField.setType(jsonExtraField.getString("type"));
                    
                    List<OutsideReportOptionList> optionsArray = new ArrayList<OutsideReportOptionList>();
                    // Each entry of options is itself an array of strings and becomes one
                    // OutsideReportOptionList, so [["a","b"],["c"]] yields two lists, of two items
                    // and one item.
                    JSONArray jsonOptionsArray = jsonExtraField.getJSONArray("options");
                    for (int k=0;k<jsonOptionsArray.length(); k++) {
                        JSONArray jsonOptions = jsonOptionsArray.getJSONArray(k);
                        List<String> options = new ArrayList<String>();
                        for (int l=0; l<jsonOptions.length(); l++) {
                            options.add(jsonOptions.getString(l));
                        }
                        optionsArray.add(new OutsideReportOptionList(options));
                    }
                    extraField.setOptions(optionsArray);
                    extraFields.add(extraField);
                }
                type.setExtraFields(extraFields);
                
                types.add(type);
            }
            return types;

        }
        catch (Exception e)
        {
            throw new UnexpectedResponseError();
        }
    }
}
