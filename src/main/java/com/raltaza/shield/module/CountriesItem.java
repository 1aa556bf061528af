/*
 * Holds one server entry as parsed by Gson, with each field filled from the JSON key named in its
 * SerializedName annotation and exposed through plain getters and setters. Every field is a
 * String, including yes/no values, so callers compare text rather than booleans.
 */
package com.raltaza.shield.module;

import com.google.gson.annotations.SerializedName;

public class CountriesItem{

	@SerializedName("flag")
	private String flag;

	@SerializedName("ps")
	private String ps;

	/**
	 * StreamingAdapter counts an entry as free only when this equals "Y", ignoring case, and calls
	 * equalsIgnoreCase on it directly, so it must not be null there.
	 */
	@SerializedName("isFree")
	private String isFree;

	@SerializedName("ip")
	private String ip;

	@SerializedName("name")
	private String name;

	@SerializedName("isConnected")
	private String isConnected;

	@SerializedName("un")
	private String un;

	@SerializedName("filePath")
	private String filePath;

	@SerializedName("fileName")
	private String fileName;

 	public void setFlag(String flag){
		this.flag = flag;
	}

	public String getFlag(){
		return flag;
	}

	public void setPs(String ps){
		this.ps = ps;
	}

	public String getPs(){
		return ps;
	}

	public void setIsFree(String isFree){
		this.isFree = isFree;
	}

	public String getIsFree(){
		return isFree;
	}

	public void setIp(String ip){
		this.ip = ip;
	}

	public String getIp(){
		return ip;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setIsConnected(String isConnected){
		this.isConnected = isConnected;
	}

	public String getIsConnected(){
		return isConnected;
	}

	public void setUn(String un){
		this.un = un;
	}

	public String getUn(){
		return un;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
