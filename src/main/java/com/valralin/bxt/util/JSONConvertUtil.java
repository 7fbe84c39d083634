/*
 * Turns JSON text into maps, typed objects or lists using Gson, often reading the "result" object
 * of the payload first. Every method catches any failure, logs it through LogUtils and rethrows it
 * as a BXTException built with 0, so callers see one exception type whatever went wrong.
 */
package com.valralin.bxt.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valralin.bxt.BXTException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONConvertUtil {

	private static final String TAG = LogUtils.makeLogTag( JSONConvertUtil.class );

	public static Map<String, Object> convertJsonObjectToMap( String jsonData ) throws BXTException {
		try{
			Gson gson = new Gson();
			// TypeToken keeps the generic map type for Gson; with Gson's default handling, numbers
			// in the map come back as Double.
			Type t = new TypeToken<HashMap<String,Object>>(){}.getType();
			Map<String, Object> map = gson.fromJson( jsonData, t );

			return map;
		}catch( Exception ex ){
			LogUtils.LOGE( TAG, "convert json object to map false : ", ex );
			throw new BXTException(0);
		}
	}

	public static String convertJsonObjectToStr(String jsonData, String key)throws BXTException{
		try{
			String ret = null;

			JSONObject json = new JSONObject( jsonData );
			// A missing "result" object throws and becomes a BXTException; a key that is absent or
			// JSON null gives a null return instead.
			json = json.getJSONObject( "result" );

			if( !json.isNull( key ) ) {
				json = json.getJSONObject(key);
				ret = json.toString();
			}
			return ret;
		}catch( Exception ex ){
			LogUtils.LOGE(TAG, "convert json object to string false : ", ex);
			throw new BXTException(0);
		}
	}

	public static <T> T convertToRequestClass( String data, Class<T> cls ) throws BXTException {
		try {
			Gson g = new Gson();
            // Parsing through JSONObject first means the data must be a JSON object; an array or
            // malformed text fails here.
            data = new JSONObject( data ).toString();
			return g.fromJson(data, cls);

		} catch (Exception ex) {
			LogUtils.LOGE(TAG, "convert request class without key false : ", ex);
			throw new BXTException(0);
		}
	}

	public static <T> T convertToRequestClass( String data, String key, Class<T> cls )throws BXTException {
		try {
            T ret = null;
			JSONObject json = new JSONObject( data );
			json = json.getJSONObject("result");
            // With a null key the whole "result" object is mapped to cls; otherwise only the
            // object under that key is.
            if( null == key ) {
                ret = new Gson().fromJson( json.toString(), cls );
            }
            else{
                if( !json.isNull( key )) {
                    json = json.getJSONObject( key );
                    ret = new Gson().fromJson( json.toString(), cls );
                }
                else{
                    ret = null;
                }
            }
			return ret;
		}catch( Exception ex ){
			LogUtils.LOGE(TAG, "convert request class with key false : ", ex);
			throw new BXTException(0);
		}
	}

	public static <T> List<T> convertResultToList( String origin, String key, Class<T> cls )throws BXTException{
		try{
			List<T> ret = new ArrayList<T>();

            JSONArray jsonArray;

            // A null key means origin itself is a top-level array; otherwise the array is read
            // from result.key.
            if( null == key ){
                jsonArray = new JSONArray( origin );
            }
            else {
                JSONObject json = new JSONObject(origin);
                json = json.getJSONObject("result");
                jsonArray = json.getJSONArray(key);
            }

            for( int i=0; i<jsonArray.length(); i++ ){
                // Null elements are kept as null entries, so the list is as long as the JSON
                // array.
                if( jsonArray.isNull( i ) ){
                    ret.add( null );
                }
                else {
                    // An element stored as a string is parsed as JSON text itself; any other
                    // non-object element, such as a number, throws.
                    if( jsonArray.get(i) instanceof String ){
                        ret.add(new Gson().fromJson(jsonArray.getString(i), cls));
                    }
                    else {
                        ret.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), cls));
                    }
                }
            }

            return ret;
		}catch( Exception ex ){
			LogUtils.LOGE(TAG, "convert result string to list false : ", ex);
			throw new BXTException(0);
		}
	}

	/**
	 * Same as convertResultToList, except the key is looked up on the top-level object rather than
	 * inside "result".
	 */
	public static <T> List<T> convertToList( String origin, String key, Class<T> cls )throws BXTException{
		try{
			List<T> ret = new ArrayList<T>();

            JSONObject json;
            JSONArray jsonArray;

            if( null == key ){
                jsonArray = new JSONArray( origin );
            }else {
                json = new JSONObject(origin);
                jsonArray = json.getJSONArray(key);
            }

            for( int i=0; i<jsonArray.length(); i++ ){
                if( jsonArray.isNull( i ) ){
                    ret.add( null );
                }
                else {
                    // Every non-null element must be a JSON object here; string elements are not
                    // unwrapped and make getJSONObject throw.
                    ret.add(new Gson().fromJson(jsonArray.getJSONObject(i).toString(), cls));
                }
            }

            return ret;
		}catch( Exception ex ){
			LogUtils.LOGE(TAG, "convert string to list false : ", ex);
			throw new BXTException(0);
		}
	}
}
