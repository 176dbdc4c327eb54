/*
 * Reads a state code and a count from the JSON text inside a named element of a SOAP response and
 * keeps both in public fields.
 */
package sk.alsato.admiralclub.storage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.NodeList;

import sk.welvilor.common.http.SoapReader;

public class StateXMLStorage {

    /**
     * State result of response, -1 until read from the response.
     */
    public int resultState = -1;

    /**
     * Count result of response.
     */
    public int resultCount = 0;

    /**
     * Parses the first child of the first matching node as JSON. Keys are compared without regard
     * to case, and null values are skipped. For example, {"State":1,"Count":3} sets resultState to
     * 1 and resultCount to 3 and returns 1. With no matching node, it returns -1.
     */
    public int GetStateJSON(String xml, String parentID) throws Exception {
        NodeList nodes = SoapReader.getDocumentNodes(xml, parentID);
        NodeList childNodes;
        JSONObject json;
        if (nodes.getLength() > 0) {
            childNodes = nodes.item(0).getChildNodes();
            json = new JSONObject(childNodes.item(0).getTextContent());
            // get all properties and loop
            JSONArray names = json.names();
            for(int index = 0;index<names.length();index++)
            {
                String name = names.optString(index);
                if (name != null && !json.isNull(name)) {
                    if(name.equalsIgnoreCase("state"))
                        resultState = json.optInt(name);
                    else if(name.equalsIgnoreCase("count"))
                        resultCount = json.optInt(name);
                }
            }

        }
        return resultState;
    }


}
