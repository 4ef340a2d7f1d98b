/*
 * Loads a named light effect's timed values, either as JSON text or as a list.
 */
package com.obbetia.lightmovie;

import java.util.List;

public interface LightManagerInterface{
/**
 * 获取灯光tag，参数是灯光效果名称
 */	
	String getLightTag(String filename);
	
	List<LightMovieMill> getLightMovieMill(String filename);
}
