/*
 * Turns a JSON string into a list of string maps, renaming the requested keys, and reads single
 * typed values from a top-level JSON object. getJsonToData stores the key and name arrays in
 * fields, finds the target node, then passes it to a private converter that reads those fields. A
 * JSON object yields a one-map list and an array yields one map per object element. Every reader
 * parses the string afresh and returns an empty or zero result when parsing fails.
 */
package com.cyvovex.common.tool;

import com.cyvovex.common.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalysisTool {
	//JSON的主命名
	private String[] mKeys;
	//解析后的Key值
	private String[] mValues;
	/**
	 * Text that optString gives for a JSON null or for the literal string "null"; both are stored
	 * as mDefaultValue instead.
	 */
	private String mNullValue="null";
	//JSON解析返回空时默认的空值
	private String mDefaultValue="";
	
	/**
	 * keys and values are parallel: keys[j] is read from each object and stored under values[j].
	 * Two non-null keys select json[normalKey][normalDataKey], one key selects that key at the top
	 * level, and none means the whole string must be an array. Example:
	 * {"data":{"list":[{"id":1,"name":null}]}} with "data", "list", keys {"id","name"} and names
	 * {"ID","NAME"} gives [{ID="1", NAME=""}].
	 */
	public List<Map<String,Object>> getJsonToData(String json,String normalKey,String normalDataKey,String[] keys,String[] values){
		
		mKeys = keys;
		mValues = values;
		List<Map<String,Object>> listData = new ArrayList<Map<String,Object>>();
		// If either array is empty, an empty list is returned without parsing.
		if( mKeys.length>0 && mValues.length>0 ){
			if( normalKey!=null && normalDataKey!=null ){
				try {
					JSONObject normalObject = new JSONObject(json).optJSONObject(normalKey);
					if(normalObject==null){
						return listData;
					}
					JSONObject jsonObject = normalObject.optJSONObject(normalDataKey);
					if(jsonObject!=null){
						return getJsonObjectToData(jsonObject);
					}else{
						JSONArray jsonArray = normalObject.optJSONArray(normalDataKey);
						if(jsonArray!=null){
							return getJsonArrayToData(jsonArray);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return listData;
				}
			}else if(normalKey!=null){
				try {
					JSONObject jsonObject = new JSONObject(json).optJSONObject(normalKey);
					if(jsonObject!=null){
						return getJsonObjectToData(jsonObject);
					}else{
						JSONArray jsonArray = new JSONObject(json).optJSONArray(normalKey);
						if(jsonArray!=null){
							return getJsonArrayToData(jsonArray);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return listData;
				}
			}else if(normalDataKey!=null){
				try {
					JSONObject jsonObject = new JSONObject(json).optJSONObject(normalDataKey);
					if(jsonObject!=null){
						return getJsonObjectToData(jsonObject);
					}else{
						JSONArray jsonArray = new JSONObject(json).optJSONArray(normalDataKey);
						if(jsonArray!=null){
							return getJsonArrayToData(jsonArray);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return listData;
				}
			}else{
				try {
					JSONArray jsonArray = new JSONArray(json);
					return getJsonArrayToData(jsonArray);	
				} catch (JSONException e) {
					e.printStackTrace();
					return listData;
				}
				
			}
		}
		// Also reached when the selected value is missing or is neither an object nor an array.
		return listData;
	}
	// 判断请求是否成功
	public boolean isRequestServer(String jsonString,String success){
		boolean isSuccess = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// optBoolean is true only for a boolean true or the string "true", so a missing key,
			// any other value or a parse failure gives false.
			isSuccess = jsonObject.optBoolean(success, false);
			if(isSuccess){
				isSuccess = jsonObject.getBoolean(success);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	// 返回错误描述
	public String requestErrorDescription(String json, String errorDescriptionKey) {
		String description = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A missing key or a parse failure leaves the result as the empty string.
			if (jsonObject.has(errorDescriptionKey)) {
				description = jsonObject.getString(errorDescriptionKey);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return description;
	}
	// 得到double型数据
	public double getDoubleValueByKey(String json, String key) {
		// A missing key, or a value that cannot be read as a number, gives 0.
		double d = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(key)) {
				d = jsonObject.optDouble(key, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return d;
	}
	// 得到int型数据
	public int getIntValueByKey(String json, String key) {
		int i = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(key)) {
				// optInt truncates a numeric 3.9 to 3, and an unconvertible value gives 0.
				i = jsonObject.optInt(key, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	// 得到long型数据
	public long getLongValueByKey(String json, String key) {
		long i = 0;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(key)) {
				i = jsonObject.optLong(key, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return i;
	}
	// 得到字符串
	public String getStrValueByKey(String json, String key) {
		String s = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.has(key)) {
				// Non-string values come back as text, so 5 becomes "5"; a missing key gives the
				// empty string.
				s = jsonObject.optString(key, "");
				LogUtil.Log("json字符串: "+s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	// 得到布尔型数据
	public boolean getBoolValueByKey(String json, String key) {
		boolean s = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Same test as isRequestServer: only true or "true" passes, and everything else gives
			// false.
			if (jsonObject.optBoolean(key, false)) {
				s = jsonObject.getBoolean(key);
				LogUtil.Log("json布尔值: "+s);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}
	// 转换JSONArray格式
	private List<Map<String, Object>> getJsonArrayToData(JSONArray jsonArray) {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		// If the key and name arrays differ in length, nothing is converted and an empty list is
		// returned.
		if (mKeys.length == mValues.length) {
			if(jsonArray!=null){
				JSONObject jsonObject = null;
				for (int i = 0; i < jsonArray.length(); i++) {
					Map<String, Object> mapData = new HashMap<String, Object>();
					// Elements that are not objects, such as numbers or nested arrays, are skipped
					// and add no map.
					jsonObject = jsonArray.optJSONObject(i);
					if (null != jsonObject) {
						for (int j = 0; j < mKeys.length; j++) {
							String mKey = mKeys[j];
							if (jsonObject.has(mKey)) {
								if(j<=mKeys.length){
									// Values are always stored as strings, so the number 1 becomes
									// "1".
									mapData.put(mValues[j], jsonObject.optString(mKey, mDefaultValue).equals(mNullValue)?
											mDefaultValue:jsonObject.optString(mKey, mDefaultValue));
								}
							}else{
								// Absent keys still get an entry, so each map holds one entry per
								// distinct name and is empty only when no keys are given.
								mapData.put(mValues[j], mDefaultValue);
							}
						}
						// 如果里面有数据则加入列表
						if(mapData.size()>0){
							listData.add(mapData);
						}
					}
				}
			}
		}
		return listData;
	}
	// 转换JSONObject格式
	private List<Map<String, Object>> getJsonObjectToData(JSONObject jsonObject) {
		List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
		// Applies the array form's per-object conversion to a single object and returns at most
		// one map.
		if (mKeys.length == mValues.length) {
			Map<String, Object> mapData = new HashMap<String, Object>();
			if (jsonObject != null) {
				for (int j = 0; j < mKeys.length; j++) {
					String mKey = mKeys[j];
					if (jsonObject.has(mKey)) {
						if(j<=mKeys.length){
							mapData.put(mValues[j], jsonObject.optString(mKey, mDefaultValue).equals(mNullValue)?
									mDefaultValue:jsonObject.optString(mKey, mDefaultValue));
						}
					}else{
						mapData.put(mValues[j], mDefaultValue);
					}
				}
				// 如果里面有数据则加入列表
				if(mapData.size()>0){
					listData.add(mapData);
				}
			}
		}
		return listData;
	}
}
