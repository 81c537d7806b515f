/*
 * Declares billing operations in which each request method starts a server call and returns its
 * request id. The answer arrives later through the listener given to setResultListener.
 */
package com.samsung.radio.billing;

import com.samsung.radio.service.RadioBaseService;

/**
 * BillingManager implements this as a singleton, and its requestSubscriptionCheck returns -1 when
 * no request is sent.
 */
public interface BillingApi {

    /**
     * set billing result listener
     */
    void setResultListener(RadioBaseService.ServiceCallback serviceCallback);

    /**
     * check billing app update
     */
    void checkBillingUpdate();

    /**
     * request product list to server
     * @return request id
     */
    int requestProductList(int appId);

    /**
     * request payment to server
     * @return request id
     */
    int requestPayment(int appId, PurchasableItem item);

    /**
     * request update subscription to server
     * @return request id
     */
    int requestSubscriptionUpdate(int appId, String[] args);

    /**
     * request subscription check to server
     */
    int requestSubscriptionCheck(int appId);

    /**
     * request subscription product change to server
     * @return request id
     */
    int requestSubscriptionChange(int appId, String featureIdentifier);

    /**
     * return deployed code of the Samsung billing app
     */
    int getDeployedCode();
}
