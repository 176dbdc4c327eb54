/*
 * Turns a web service reply into Coupon objects. SoapReader.getDocumentNodes finds the result
 * element named by resultName, and the text of that element's first child is parsed as a JSON
 * object. Its keys are compared case-insensitively: state, count and countPage fill the public
 * result fields, and Coupons or Coupon hold the records. Each record is decoded by
 * decodeCouponJSON, which uses the CouponStorage column constants as key names and also reads a
 * ServerTime value that the database layer never stores.
 */
package sk.alsato.admiralclub.storage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sk.welvilor.common.http.SoapReader;
import sk.alsato.admiralclub.entity.Coupon;

public class CouponXMLStorage {
	
	/**
	 * Set only when the reply carries the matching key, so a reused instance keeps earlier values;
	 * -1 means no state has been received.
	 */
	public int resultState;
	public int resultCount;
	public int resultCountPage;
	
	
	public CouponXMLStorage(){
		resultState = -1;
		resultCount = 0;
		resultCountPage = 0;
		
	}
	
	public ArrayList<Coupon> GetCouponsFromResponseJSON(String input, String resultName) throws Exception{
		ArrayList<Coupon> couponlistout = new ArrayList<Coupon>();
		NodeList nodes = SoapReader.getDocumentNodes(input, resultName);
		
        // When no result node is found, the empty list is returned and the result fields are not
        // changed.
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
            		if (name.equalsIgnoreCase("Coupons")){
            			// getJSONArray throws when Coupons is not an array, and getJSONObject
            			// throws for an element that is not an object.
            			JSONArray jsrecA = jos.getJSONArray(name); 
                		for (int j = 0; j < jsrecA.length(); j++){
                			JSONObject jsrec = jsrecA.getJSONObject(j);
                			Coupon ec = decodeCouponJSON(jsrec);
                			if (ec != null){
                				couponlistout.add(ec);
                			}
                		}
                		continue;
            		}
            		
            	}
            }
        }
		 return couponlistout;	
		
	}
	
	public Coupon GetCouponFromResponseJSON(String input, String resultName) throws Exception{
		// Stays null unless a Coupon key, in any letter case, is present in the reply.
		Coupon couponOut = null;
		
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
            		if (name.equalsIgnoreCase("Coupon")){
            			couponOut = decodeCouponJSON(jos.getJSONObject(name));
                		continue;
            		}
            		
            	}
            }
        }
		
		return couponOut;
	}
	
	public static Coupon decodeCouponJSON(JSONObject jrec){
		Coupon rec = new Coupon();
		JSONArray nms = jrec.names();
		// Keys that match nothing are skipped, and optInt gives 0 for a value that cannot be read
		// as a number. For example, {"couponid":3,"satet":1,"value":"10"} yields CouponId 3, Satet
		// 1 and Value "10".
		for(int i =0; i < nms.length(); i++){
			String name = nms.optString(i);
			if (name != null){
				// The loop body runs once; each break acts like a switch case and stops the tests
				// at the first match.
				while(true){
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_ROWID)){
						rec.setRowId(jrec.optInt(name));
						break;
					}
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_COUPONID)){
						rec.setCouponId(jrec.optInt(name));
						break;
					}
				
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_TYPEID)){
						rec.setTypeId(jrec.optInt(name));
						break;
					}

					if (name.equalsIgnoreCase(CouponStorage.COLUMN_CODE)){
						rec.setCode(jrec.optString(name));
						break;
					}
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_CODETYPE)){
						rec.setCodeType(jrec.optString(name));
						break;
					}
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_VALUE)){
						rec.setValue(jrec.optString(name));
						break;
					}
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_IMAGEURL)){
						rec.setImageUrl(jrec.optString(name));
						break;
					}
					
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_SATET)){
						rec.setSatet(jrec.optInt(name));
						break;
					}
					if (name.equalsIgnoreCase(CouponStorage.COLUMN_STATETIME)){
						rec.setStateTime(jrec.optString(name));
						break;
					}
					// ServerTime has no table column, so this value exists only on Coupons decoded
					// here; fillEntity and insertEntity never read or write it.
					if (name.equalsIgnoreCase("ServerTime")){
						rec.setServerTime(jrec.optString(name));
						break;
					}
					break;
				}
			}
		}
		return rec;
	}
	
	
	
	
	

}
