/*
 * Holds one device's identity: three names, three numeric ids, a compensation parameter and a
 * serial number. All of it is set by the constructors. Afterwards only the compensation parameter
 * and serial number can change, through their setters, while ids and names stay as built.
 */
package com.pelnofen.temperUsb;

public class DeviceDescription    
{
	private String     vendorName;
	private String     productName;
	private int        vendorId;
	private int        productId;
	private String     modelName;
	private int        modelId;
	private int        compenParam;
	private int        snNumber;
	
	/**
	 * Leaves vendor, product and model names null, so the three name getters return null for
	 * objects built this way and callers must check before using them.
	 */
	public DeviceDescription(int vendorId, int productId,int modelId,int compenParam, int snNumber)
	{
		this(null, null, null, vendorId, productId, modelId, compenParam, snNumber);
	}
	
	/**
	 * Stores every argument as given with no range or null checks.
	 */
	public DeviceDescription(String vendorName, String productName, String modelName,
            int vendorId, int productId, int modelId,int compenParam,int snNumber)
    {
        this.vendorName = vendorName;
        this.productName = productName;
        this.modelName = modelName;
        this.vendorId = vendorId;
        this.productId = productId;
        this.modelId = modelId;
        this.compenParam = compenParam;
        this.snNumber = snNumber;
    }


	/**
	 * @return the compenParam
	 */
	public int getCompenParam(){
		return compenParam;
	}

	/**
	 * @return the modelId
	 */
	public int getModelId(){
		return modelId;
	}

	/**
	 * @return the modelName
	 */
	public String getModelName(){
		return modelName;
	}

	/**
	 * @return the productId
	 */
	public int getProductId(){
		return productId;
	}

	/**
	 * @return the productName
	 */
	public String getProductName(){
		return productName;
	}

	/**
	 * @return the snNumber
	 */
	public int getSnNumber(){
		return snNumber;
	}

	/**
	 * @return the vendorId
	 */
	public int getVendorId(){
		return vendorId;
	}

	/**
	 * @return the vendorName
	 */
	public String getVendorName(){
		return vendorName;
	}

	public void setCompenParam(int compenParam) {
		this.compenParam = compenParam;
	}

	public void setSnNumber(int snNumber) {
		this.snNumber = snNumber;
	}
}
