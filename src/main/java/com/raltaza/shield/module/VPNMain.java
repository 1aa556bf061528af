/*
 * Holds the parsed top-level server lists; Gson leaves servers null when the JSON has no "servers"
 * key.
 */
package com.raltaza.shield.module;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of servers_final.json.
 */
public class VPNMain{

	@SerializedName("servers")
	private List<ServersItem> servers;

	public List<ServersItem> getServers(){
		return servers;
	}
}
