// Stand-in for the billing app's service interface (com.sec.android.app.billing.service.IBillingService), the
// maker's own app: only the call UPHelper makes.
package com.sec.android.app.billing.service;

import android.os.Bundle;

interface IBillingService {
    Bundle requestBilling(int apiVersion, in Bundle request, String extra);
}
