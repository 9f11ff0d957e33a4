/*
 * Turns server replies from a replication exchange into result objects. Each public method reads
 * only the first object of the array and checks its Success flag: null yields "SUCCESS NULL",
 * false yields the Description or "UNKNOWN ERROR". Past that check each method pulls its own
 * payload: a replication id and max value, a JSON array parsed from the JsonResult string, a DBTS
 * long, or, in getData, table rows plus version and batching fields. A JSONException is caught and
 * reported through the result's error flag and message instead of being thrown.
 */
package gr.mivilin.merchandizeManagers;

import gr.mivilin.databasecommunication.ConversionResult;
import gr.mivilin.databasecommunication.JSONArray;
import gr.mivilin.databasecommunication.JSONObject;
import gr.mivilin.merchandizeClasses.ReplicationObjectData;
import gr.mivilin.merchandizeClasses.ReplicationObjectResult;

import org.json.JSONException;

public class ReplicationJSONArrayParser {

	public ReplicationJSONArrayParser() {
	}

	public ConversionResult startReplication(JSONArray jsonArray) {
		ConversionResult result = new ConversionResult();
		
		try {
			// Only element 0 is read; any further elements of the reply are ignored.
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.isNull("Success")) {
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
			// A false Success is reported with the server's Description when present, otherwise
			// with "UNKNOWN ERROR".
			if (jsonObject.getBoolean("Success")==false) {
				result.setErrorOccured(true);
				if (jsonObject.isNull("Description")) {
					result.setErrorMessage("UNKNOWN ERROR");
				} else {
					result.setErrorMessage(jsonObject.getString("Description"));
				}
				return result;				
			}

			int replicationID = jsonObject.getInt("ReplicationID");
			long maxUV = jsonObject.getLong("MaxUV");

			// The result is an Object array of Integer then Long, e.g. {12, 9000L}, so callers
			// must cast in that order.
			result.setResult(new Object[] { replicationID, maxUV });
			
		} catch (JSONException e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public ConversionResult getSchemaChanges(JSONArray jsonArray) {
		ConversionResult result = new ConversionResult();
		
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.isNull("Success")) {
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
			if (jsonObject.getBoolean("Success")==false) {
				result.setErrorOccured(true);
				if (jsonObject.isNull("Description")) {
					result.setErrorMessage("UNKNOWN ERROR");
				} else {
					result.setErrorMessage(jsonObject.getString("Description"));
				}
				return result;				
			}

			// JsonResult carries JSON as text and is parsed a second time into an array; when it
			// is null the result stays unset and no error is flagged.
			if (jsonObject.isNull("JsonResult")==false) {
				result.setResult(new JSONArray(jsonObject.getString("JsonResult")));
			} 
		} catch (JSONException e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
	
	public ConversionResult getTables(JSONArray jsonArray) {
		ConversionResult result = new ConversionResult();
		
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.isNull("Success")) {
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
			if (jsonObject.getBoolean("Success")==false) {
				result.setErrorOccured(true);
				if (jsonObject.isNull("Description")) {
					result.setErrorMessage("UNKNOWN ERROR");
				} else {
					result.setErrorMessage(jsonObject.getString("Description"));
				}
				return result;				
			}
			if (jsonObject.isNull("JsonResult")==false) {
				result.setResult(new JSONArray(jsonObject.getString("JsonResult")));
			} 
		} catch (JSONException e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	public ConversionResult sendData(JSONArray jsonArray, boolean isType1) {
		ConversionResult result = new ConversionResult();
		
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.isNull("Success")) {
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
			if (jsonObject.getBoolean("Success")==false) {
				result.setErrorOccured(true);
				if (jsonObject.isNull("Description")) {
					result.setErrorMessage("UNKNOWN ERROR");
				} else {
					result.setErrorMessage(jsonObject.getString("Description"));
				}
				return result;				
			}
			
			// Only when isType1 is set is DBTS read; otherwise a successful reply gives no result
			// value.
			if (isType1) result.setResult(jsonObject.getLong("DBTS"));
		} catch (JSONException e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
	
	public ConversionResult getNewRange(JSONArray jsonArray) {
		ConversionResult result = new ConversionResult();
		
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.isNull("Success")) {
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
			if (jsonObject.getBoolean("Success")==false) {
				result.setErrorOccured(true);
				if (jsonObject.isNull("Description")) {
					result.setErrorMessage("UNKNOWN ERROR");
				} else {
					result.setErrorMessage(jsonObject.getString("Description"));
				}
				return result;				
			}
			if (jsonObject.isNull("JsonResult")==false) {
				result.setResult(new JSONArray(jsonObject.getString("JsonResult")));
			} 
		} catch (JSONException e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		return result;		
	}

	public ReplicationObjectResult getData(JSONArray jsonArray) {
		ReplicationObjectResult result = new ReplicationObjectResult();
		
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			if (jsonObject.isNull("Success")) {
				result.setErrorOccured(true);
				result.setErrorMessage("SUCCESS NULL");
				return result;
			}
			if (jsonObject.getBoolean("Success")==false) {
				return setErrorOccuredAndReturnIt(result, jsonObject);
			}

			// Unlike the other methods, a null JsonResult counts as an error here.
			if (jsonObject.isNull("JsonResult")) {
				result.setErrorMessage( "JSON_RESULT_EMPTY");
				result.setErrorOccured(true);
				return result;
			} 
			// An empty JsonResult string is an error whose message is read straight from
			// Description, without the null fallback used elsewhere.
			if (jsonObject.getString("JsonResult").length() == 0 ) {
				result.setErrorOccured(true);
				result.setErrorMessage(jsonObject.getString("Description"));
				return result;
			}
				
			// DBVersion and HasMoreBatches are both required, and -1 in either is treated as a
			// failure and routed to the shared error path.
			if (jsonObject.isNull("DBVersion") || jsonObject.getLong("DBVersion") == -1 ) {
				return setErrorOccuredAndReturnIt(result, jsonObject);
			}
			
			result.setDbVersion(jsonObject.getLong("DBVersion"));
			if (jsonObject.isNull("HasMoreBatches") || jsonObject.getInt("HasMoreBatches") == -1 ) {
				return setErrorOccuredAndReturnIt(result, jsonObject);
			}
			// Step and Count are optional; when null the result keeps whatever defaults
			// ReplicationObjectResult has.
			if (jsonObject.isNull("Step")==false) {
				result.setDataStep(jsonObject.getInt("Step"));
			}
			if (jsonObject.isNull("Count")==false) {
				result.setDataCounter(jsonObject.getInt("Count"));
			}
			result.setHasMoreBatches(jsonObject.getInt("HasMoreBatches"));
			
			// The rows are parsed only after all header fields pass, so an error result never
			// carries partial row data.
			ReplicationObjectData[] replicationObjects =
					makeReplicationJsonObjects(new JSONArray(jsonObject.getString("JsonResult")));
			// Null means some element failed to parse, and the whole batch is rejected.
			if (replicationObjects==null) {
				result.setErrorOccured(true);
				result.setErrorMessage("Invalid json array while getting data.");
				return result;
			}
			result.setResult(replicationObjects);
		} catch (JSONException e) {
			result.setErrorOccured(true);
			result.setErrorMessage(e.getMessage());
			e.printStackTrace();
		}

		return result;
	}

	private ReplicationObjectData[] makeReplicationJsonObjects(JSONArray jsonArray) {
		// One slot per element of the parsed JsonResult array, each filled in order.
		ReplicationObjectData[] replicationObjectData = new ReplicationObjectData[jsonArray.length()];
		
		for (int i = 0; i < replicationObjectData.length; i++) {
			JSONObject json = new JSONObject();
			replicationObjectData[i] = new ReplicationObjectData();
			
			try {
				json = jsonArray.getJSONObject(i);
				
				replicationObjectData[i].setTableName(json.getString("TableName"));
				// Field and type lists are comma-separated; trim only strips the outer ends, so
				// "Id, Name" splits into "Id" and " Name".
				replicationObjectData[i].setUpsertFields(json.getString("UpsertFields").trim().split(","));
				replicationObjectData[i].setDataTypes(json.getString("DataTypes").trim().split(","));
				JSONArray upsertValuesJson = json.getJSONArray("UpsertValues");
				for (int j = 0; j < upsertValuesJson.length(); j++) {
					// Each UpsertValues entry is an inner array whose element 0 is kept as a
					// string and element 1 is split on commas, e.g. ["5","a,b"] becomes {"5",
					// ["a","b"]}.
					replicationObjectData[i].addUpsertValue(new Object[]{
							upsertValuesJson.getJSONArray(j).getString(0)
							, upsertValuesJson.getJSONArray(j).getString(1).split(",")
					});
				} 
			} catch (JSONException e) {
				e.printStackTrace();
				// One malformed element discards every row already built by returning null.
				return null;
			}
		} 		
		return replicationObjectData;
	}

	/**
	 * Shared failure path for getData; if reading Description throws, the error flag stays set but
	 * no message is stored.
	 */
	private ReplicationObjectResult setErrorOccuredAndReturnIt(ReplicationObjectResult data, JSONObject jsonObject) {
		data.setErrorOccured(true);
		if (jsonObject.isNull("Description")) {
			data.setErrorMessage("UNKNOWN ERROR");
		} else {
			try {
				data.setErrorMessage(jsonObject.getString("Description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;				
	}

}
