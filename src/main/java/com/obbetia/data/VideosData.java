/*
 * Mutable holder for one video entry, storing its raw JSON text, picture URL and rank as strings.
 */
package com.obbetia.data;

public class VideosData
{
	private String data;
	private String picurl;
	private String rank;
	
	public void setPicUrl(String url)
	{
		this.picurl = url;
	}
	
	public void setRank(String rank)
	{
		this.rank = rank;
	}
	
	public void setData(String data)
	{
		this.data = data;
	}
	
	public String getPicUrl()
	{
		return picurl;
	}
	public String getRank()
	{
		return rank;
	}
	public String getData()
	{
		return data;
	}
}
