package net.kk.yalta.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil<E> {

	public String toJson(E obj) {
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		return gson.toJson(obj);
		
	}
	// get object by content and type
	// @Expose annotation for json content
	// <E> my object for convert,Class json2class type
	@SuppressWarnings("unchecked")
	public E fromJson(String content,Class<?> cl) {
		GsonBuilder builder = new GsonBuilder();
		builder.excludeFieldsWithoutExposeAnnotation();
		Gson gson = builder.create();
		// cl should be E's class; a mismatch surfaces as a ClassCastException where the result is
		// used.
		return (E) gson.fromJson(content, cl);
		
	}
	
}
