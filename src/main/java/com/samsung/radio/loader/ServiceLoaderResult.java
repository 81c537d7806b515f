package com.samsung.radio.loader;

/**
 * Interface to get the status codes of a ServiceRequestLoader.
 */
public interface ServiceLoaderResult {
	
    /**
     * Get the return code
     * @return response type of the last result
     */
	public int getReturnCode();
	
	/**
	 * Get the error code reported with the last result
	 * 
	 * @return server error code
	 */
	public int getErrorCode();
	
	/**
	 * Get the error message reported with the last result
	 * 
	 * @return server error message 
	 */
	public String getErrorMsg();
}
