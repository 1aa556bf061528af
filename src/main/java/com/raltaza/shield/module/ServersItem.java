package com.raltaza.shield.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one server list: index 0 of VPNMain holds the specific groups, index 1 the
 * general ones.
 */
public class ServersItem{

	@SerializedName("items")
	private List<ItemsItem> items;

	public List<ItemsItem> getItems(){
		return items;
	}
}
