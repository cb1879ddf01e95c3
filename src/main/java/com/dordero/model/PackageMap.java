package com.dordero.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品包: the products offered for one country (old API).
 */
public class PackageMap extends Entity {

	private static final long serialVersionUID = 1L;

	private int packageId;
	private String name = "";
	private String type = "";
	private String country = "";
	private List<ProductMap> products = new ArrayList<ProductMap>();

	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public List<ProductMap> getProducts() {
		return products;
	}

	/**
	 * Lowest product price; 0 means the country is free. A package without products has no
	 * price and gives -1, so it never counts as free.
	 */
	public double getLestPrice() {
		if (products.size() == 0)
			return -1;
		// Seeding with the first price, not 0, lets a non-free package report its real minimum.
		// Prices 12.0, 0, 6.5 give 0, which means free.
		double lest = products.get(0).getPrice();
		for (ProductMap pm : products) {
			if (pm.getPrice() < lest)
				lest = pm.getPrice();
		}
		return lest;
	}
}
