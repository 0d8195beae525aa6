/*
 * Turns JSON into objects with Gson, using UtilDateDeserializer for Date fields; each call builds
 * a new Gson.
 */
package com.daltabex.qfxq.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.Date;

public class JsonUtil {
	
	public static <T> T getObjectFromJsonString(String jsonString,Class<T> objectClass ){
		
		GsonBuilder gb = new GsonBuilder();
		gb.registerTypeAdapter(Date.class, new UtilDateDeserializer());
		gb.setDateFormat(7);
		Gson gson = gb.create();
		
		return gson.fromJson(jsonString, objectClass);
	}
	
	
	 /**
	  * Takes a Type instead of a Class, for generic targets such as a parameterized list type.
	  */
	 public static <T> T json2bean(String json,Type type) { 
         
         GsonBuilder gb = new GsonBuilder();
         gb.registerTypeAdapter(Date.class,new UtilDateDeserializer());
         gb.setDateFormat(7);
         Gson gson = gb.create();
         return gson.fromJson(json,type);
    } 
	
	
	
}
