/*
 * Shared numeric constants: a buffer size limit, offset and size pairs that place each device
 * field in a record, two further offsets, and success and failure codes.
 */
package com.pelnofen.temperUsb;

public class Constants {
	public static final int MAX_USBFS_BUFFER_SIZE    = 64;
	public static final int VENDORID_OFFSET          = 0;  // 0
	public static final int VENDORID_SIZE            = 2;
	public static final int PRODUCTID_OFFSET         = 2;  // 2
	public static final int PRODUCTID_SIZE           = 2;
	public static final int VENDORNAME_OFFSET        = 6;  // 6
	public static final int VENDORNAME_SIZE          = 4;
	public static final int PRODUCTNAME_OFFSET       = 10;  // 10 
	public static final int PRODUCTNAME_SIZE         = 4;
	/**
	 * Declaration order is not layout order; sorted by offset the pairs tile positions 0 to 24
	 * with no gaps or overlaps: 0+2, 2+2, 4+2, 6+4, 10+4, 14+4, 18+2, 20+4.
	 */
	public static final int MODELID_OFFSET           = 4;
	public static final int MODELID_SIZE             = 2;
	public static final int MODELNAME_OFFSET         = 14;
	public static final int MODELNAME_SIZE           = 4; 
	public static final int COMPENPARAM_OFFSET       = 18;  // 18
	public static final int COMPENPARAM_SIZE         = 2; 
	public static final int SN_NUMBER_OFFSET         = 20;  // 20
	public static final int SN_NUMBER_SIZE           = 4; 
	/**
	 * These two restart at 0 and 2, so they are not positions in the record layout above.
	 */
	public static final int NO_DIST_COMPENPARAM_OFFSET = 0;
	public static final int DIST_COMPENPARAM_OFFSET  = 2;
	
	/**
	 * Success is 0 and failure is -1.
	 */
	public static final int ERROR_CODE_OK            = 0;
	public static final int ERROR_CODE_FAIL          = -1;
}
