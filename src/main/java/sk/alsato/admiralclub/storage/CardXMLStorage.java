/*
 * Turns a web service reply into Card objects. SoapReader.getDocumentNodes finds the result
 * element named by resultName, and the text of that element's first child is parsed as a JSON
 * object whose keys are matched case-insensitively. The state, count and countPage keys go into
 * the public result fields. Card records are built by decodeCardJSON, which uses the CardStorage
 * column constants as JSON key names.
 */
package sk.alsato.admiralclub.storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sk.welvilor.common.http.SoapReader;
import sk.alsato.admiralclub.entity.Card;

public class CardXMLStorage {
	
	/**
	 * These fields are assigned only when the matching key is present, so a reused instance keeps
	 * values from an earlier reply; -1 means no state was received.
	 */
	public int resultState;
	public int resultCount;
	public int resultCountPage;
	
	
	public CardXMLStorage(){
		resultState = -1;
		resultCount = 0;
		resultCountPage = 0;
		
	}
	
	public ArrayList<Card> GetCardsFromResponseJSON(String input, String resultName) throws Exception{
		ArrayList<Card> cardlistout = new ArrayList<Card>();
		NodeList nodes = SoapReader.getDocumentNodes(input, resultName);
		
        // When no result node is found, the list stays empty and the result fields keep their
        // values.
        if (nodes.getLength()>0){
        	// The JSON text is contained in the first child of the result node
            Node data = nodes.item(0);
            NodeList ns = data.getChildNodes();
            // Only the first child's text is parsed. Text that is not a JSON object makes
            // JSONObject throw, and the exception passes out through the throws clause.
            JSONObject jos = new JSONObject(ns.item(0).getTextContent());
            JSONArray jsnames = jos.names();
            for (int i =0; i < jsnames.length(); i++){
            	String name = jsnames.optString(i);
            	if (name != null){
            		if (name.equalsIgnoreCase("state")){
            			resultState = jos.optInt(name);
            			continue;
            		} 
            		if (name.equalsIgnoreCase("count")){
            			resultCount = jos.optInt(name);
            			continue;
            		}
            		if (name.equalsIgnoreCase("countPage")){
            			resultCountPage = jos.optInt(name);
            			continue;
            		} 
            		if (name.equalsIgnoreCase("Cards")){
            			// getJSONArray throws if Cards holds something other than an array, and
            			// getJSONObject throws for any element that is not an object.
            			JSONArray jsrecA = jos.getJSONArray(name); 
                		for (int j = 0; j < jsrecA.length(); j++){
                			JSONObject jsrec = jsrecA.getJSONObject(j);
                			Card ec = decodeCardJSON(jsrec);
                			if (ec != null){
                				cardlistout.add(ec);
                			}
                		}
                		continue;
            		}
            		
            	}
            }
        }
		 return cardlistout;	
		
	}
	
	public Card GetCardFromResponseJSON(String input, String resultName) throws Exception{
		// Stays null unless the reply has a Card key, matched in any letter case.
		Card cardOut = null;
		
		NodeList nodes = SoapReader.getDocumentNodes(input, resultName);
        if (nodes.getLength()>0){
        	// The JSON text is contained in the first child of the result node
            Node data = nodes.item(0);
            NodeList ns = data.getChildNodes();
            JSONObject jos = new JSONObject(ns.item(0).getTextContent());
            JSONArray jsnames = jos.names();
            for (int i =0; i < jsnames.length(); i++){
            	String name = jsnames.optString(i);
            	if (name != null){
            		if (name.equalsIgnoreCase("state")){
            			resultState = jos.optInt(name);
            			continue;
            		} 
            		if (name.equalsIgnoreCase("count")){
            			resultCount = jos.optInt(name);
            			continue;
            		}
            		if (name.equalsIgnoreCase("countPage")){
            			resultCountPage = jos.optInt(name);
            			continue;
            		} 
            		if (name.equalsIgnoreCase("Card")){
            			cardOut = decodeCardJSON(jos.getJSONObject(name));
                		continue;
            		}
            		
            	}
            }
        }
		
		return cardOut;
	}
	
	public static Card decodeCardJSON(JSONObject jrec){
		Card rec = new Card();
		JSONArray nms = jrec.names();
		// Keys that match no column are skipped. optInt gives 0 when a value is missing or cannot
		// be read as a number. For example, {"cardid":5,"code":"A1"} yields CardId 5 and Code A1,
		// and the other fields keep their defaults.
		for(int i =0; i < nms.length(); i++){
			String name = nms.optString(i);
			if (name != null){
				// The loop body runs once. Each break works like a switch case and ends the tests
				// at the first matching key.
				while(true){
					if (name.equalsIgnoreCase(CardStorage.COLUMN_ROWID)){
						rec.setRowId(jrec.optInt(name));
						break;
					}
					if (name.equalsIgnoreCase(CardStorage.COLUMN_CARDID)){
						rec.setCardId(jrec.optInt(name));
						break;
					}
					if (name.equalsIgnoreCase(CardStorage.COLUMN_CODE)){
						rec.setCode(jrec.optString(name));
						break;
					}
					if (name.equalsIgnoreCase(CardStorage.COLUMN_CODETYPE)){
						rec.setCodeType(jrec.optString(name));
						break;
					}
					if (name.equalsIgnoreCase(CardStorage.COLUMN_STATE)){
						rec.setState(jrec.optInt(name));
						break;
					}
					if (name.equalsIgnoreCase(CardStorage.COLUMN_STATETIME)){
						rec.setStateTime(jrec.optString(name));
						break;
					}
					break;
				}
			}
		}
		return rec;
	}
	
	
	
	
	

}
