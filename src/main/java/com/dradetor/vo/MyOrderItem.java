/*
 * Holds five strings for one order, each stored and returned unchanged, and null until set. The
 * total and date are kept as text, so any sums or date checks need parsing by the caller.
 */
package com.dradetor.vo;

/**
 * An order of the user's order list.
 */
public class MyOrderItem {
	private String orderId;
	private String orderNum;
	private String orderDate;
	private String orderTotal;
	private String orderState;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderTotal() {
		return orderTotal;
	}

	public void setOrderTotal(String orderTotal) {
		this.orderTotal = orderTotal;
	}

	public String getOrderState() {
		return orderState;
	}

	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
}
