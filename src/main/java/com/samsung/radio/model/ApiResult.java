package com.samsung.radio.model;

/**
 * A standard wrapper object for all API calls. Contains enough information about the call's results
 * to be able to communicate back to the user.
 */
public class ApiResult {

    /**
     * The defaults of code -1 and success false describe an unset result. Instances are made only
     * through create().
     */
    private int code = -1;

    private String message = null;

    private String detail = null;

    private boolean success = false;

    private ApiResult() {}

    /**
     * Create a result with the given data
     * 
     * @param code the result code
     * @param message the result message
     * @param detail a more detailed result message
     * @param success flag indicating if the api call was successful
     * @return the newly created ApiResult
     */
    public static ApiResult create(int code, String message, String detail, boolean success) {
        // The private setters keep results immutable once they have been created.
        ApiResult result = new ApiResult();
        result.setCode(code);
        result.setMessage(message);
        result.setDetail(detail);
        result.setSuccess(success);
        return result;
    }

    /**
     * @param code the code to set
     */
    private void setCode(int code) {
        this.code = code;
    }

    /**
     * @param message the message to set
     */
    private void setMessage(String message) {
        this.message = message;
    }

    /**
     * @param detail the detail to set
     */
    private void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * @param success the success to set
     */
    private void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the code
     */
    public int getCode() {
        return code;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return the detail
     */
    public String getDetail() {
        return detail;
    }

    /**
     * @return the success
     */
    public boolean isSuccess() {
        return success;
    }
}
