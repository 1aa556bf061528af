package com.raltaza.shield.module.certificate;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of ca-cert.json: a list of PEM certificates.
 */
public class Certificate{

	@SerializedName("certificate")
	private List<CertificateItem> certificate;

	public List<CertificateItem> getCertificate(){
		return certificate;
	}
}
