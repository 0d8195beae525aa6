/*
 * Gson deserializer that maps an empty JSON string to a null Date and parses any other value with
 * DateUtil using the pattern yyyy-MM-dd HH:mm; the empty check compares the element's JSON text
 * with "".
 */
package com.daltabex.qfxq.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

public class UtilDateDeserializer implements JsonDeserializer<Date> {
	
	@Override
	public  Date deserialize(JsonElement json, Type typeOfT,JsonDeserializationContext context) throws JsonParseException {
		Date date = null;
		
		if("\"\"".equals(json.toString()))
		{
			return date;
		}else{
		date = DateUtil.StringToDate(json.getAsString(), "yyyy-MM-dd HH:mm");
		return date;
		}
		
	}

}
