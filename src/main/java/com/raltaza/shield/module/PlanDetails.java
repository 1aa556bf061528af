/*
 * Plain holder of a plan's month count, price and description, all kept as strings with no parsing
 * or checks; fields never set read back as null.
 */
package com.raltaza.shield.module;

/**
 * One subscription plan as shown on the purchase screens.
 */
public class PlanDetails{

	private String months;
	private String price;
	private String description;

	public void setMonths(String months){
		this.months = months;
	}

	public String getMonths(){
		return months;
	}

	public void setPrice(String price){
		this.price = price;
	}

	public String getPrice(){
		return price;
	}

	public void setDescription(String description){
		this.description = description;
	}

	public String getDescription(){
		return description;
	}
}
