package com.dordero.model;

/**
 * 订单 (old API). stat: 0 unpaid, 1/2 paid, other being confirmed.
 */
public class MyOrder extends Entity {

	private static final long serialVersionUID = 1L;

	private String orderId = "";
	private ProductMap product;
	private QRKeyData qrKey;
	private float price;
	private int count;
	private int stat;
	private String desc = "";
	private String createAt = "";
	private String payAt = "";

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setProduct(ProductMap product) {
		this.product = product;
	}

	public void setQrKey(QRKeyData qrKey) {
		this.qrKey = qrKey;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getStat() {
		return stat;
	}

	public void setStat(int stat) {
		this.stat = stat;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCreateAt() {
		return createAt;
	}

	public void setCreateAt(String createAt) {
		this.createAt = createAt;
	}

	public String getPayAt() {
		return payAt;
	}

	public void setPayAt(String payAt) {
		this.payAt = payAt;
	}

	/**
	 * 订单内容: the product name, else the order description.
	 */
	public String getName() {
		// A set product wins even when its name is empty; desc is used only for orders without a
		// product.
		if (product != null)
			return product.getName();
		return desc;
	}

	/**
	 * 使用期限: the product description, else the licence code's use time.
	 */
	public String getMonth() {
		if (product != null)
			return product.getDesc();
		// The licence code is read only when there is no product, so a product's description hides
		// the use time.
		if (qrKey != null)
			return String.valueOf(qrKey.getUseTime());
		return "";
	}

	/**
	 * HB pay id of the ordered product, "" when the order is paid the old way.
	 */
	public String getPayId() {
		// Never returns null, so callers can test the result with length() or isEmpty(); "" means
		// the old payment route.
		if (product != null && product.getHbpid() != null)
			return product.getHbpid();
		return "";
	}
}
