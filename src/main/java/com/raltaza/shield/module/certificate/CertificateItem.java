package com.raltaza.shield.module.certificate;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one certificate entry; value holds the PEM text.
 */
public class CertificateItem{

	@SerializedName("value")
	private String value;

	public String getValue(){
		return value;
	}
}
