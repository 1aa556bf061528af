package com.raltaza.shield.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one server group: its name, its flag file and its countries.
 */
public class ItemsItem{

	@SerializedName("name")
	private String name;

	@SerializedName("icon")
	private String icon;

	@SerializedName("countries")
	private List<CountriesItem> countries;

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public String getIcon(){
		return icon;
	}

	public void setCountries(List<CountriesItem> countries){
		this.countries = countries;
	}

	public List<CountriesItem> getCountries(){
		return countries;
	}
}
