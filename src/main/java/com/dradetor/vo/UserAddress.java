/*
 * Mutable bean for an order's consignee name, phone number and address parts, with no checks and
 * no joining of the parts. The account tests fill only name, phone and address before packing it,
 * so province, city and district stay null there.
 */
package com.dradetor.vo;

/**
 * The consignee and delivery address of an order.
 */
public class UserAddress {
	private String name;
	private String phoneNum;
	private String address;
	private String province;
	private String city;
	private String district;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}
}
