/*
 * Holds one device-market entry parsed from the service reply and is read by the activity's
 * adapter to fill a grid cell. setInfo fills every field at once, while the single-field setters
 * let the activity overwrite one value, such as the TV list. toString prints every field except
 * F_state.
 */
package com.smarthome.devicemarket.activity;

public class SHDeviceUints {

	private int id; //设备id
	private String F_imgurl; //图片Url
	private String F_title; //主标题
	private String F_subtitle; //副标题
	private String F_other; //商品的goodsID 
	private int F_rank;	 //标识，0表示不显示
	private String F_state; //标识设备所在销售的状态 will表示未上线 empty表示库存为空 hot表示热卖
	/**
	 * A text the activity searches for "model-type" of the current TV; an empty or null value
	 * counts as supported by every TV, and the activity replaces it with a not-supported message
	 * when no match is found.
	 */
	private String F_tv;
	
	public SHDeviceUints() {
	}
	
	/**
	 * Fields are stored in parameter order; other carries the goods id used to open the shopping
	 * page.
	 */
	public void setInfo(int id, String imgurl, String title, String subtitle, String other, int rank, String state, String tv){
		this.id = id;
		this.F_imgurl = imgurl;
		this.F_title = title;
		this.F_subtitle = subtitle;
		this.F_other = other;
		this.F_rank = rank;
		this.F_state = state;
		this.F_tv = tv;
	}
	
	public void setTVInfo(String tv){
		F_tv = tv;
	}
	
	public String getTVInfo(){
		return F_tv;
	}
	
	public void setState(String state){
		F_state = state;
	}
	
	public String getState(){
		return F_state;
	}
	
	public void setOther(String other){
		F_other = other;
	}
	
	public String getOther(){
		return F_other;
	}
	
	public void setRank(int rank){
		F_rank = rank;
	}
	
	public int getRank(){
		return F_rank;
	}
	
	public void setId(int id){
		this.id = id;
	}
	
	public int getId(){
		return id;
	}
	
	public void setImgUrl(String imgurl){
		this.F_imgurl = imgurl;
	}
	
	public String getImgUrl(){
		return F_imgurl;
	}
	
	public void setTitle(String title){
		this.F_title = title;
	}
	
	public String getTitle(){
		return F_title;
	}
	
	public void setSubTitle(String subtitle){
		this.F_subtitle = subtitle;
	}
	
	public String getSubTitle(){
		return F_subtitle;
	}
	
	@Override
	public String toString(){
	    return "id:" + id + "\r\n  F_imgurl:" + F_imgurl + "\r\n  F_title:" + F_title + "\r\n  F_subtitle:" 
	    		+ F_subtitle + "\r\n  F_other:" + F_other + "\r\n  F_rank:" + F_rank + "\r\n  F_tv:" + F_tv;  
	}
}
