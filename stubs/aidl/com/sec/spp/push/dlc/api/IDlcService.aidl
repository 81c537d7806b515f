// Stand-in for the push service's log collector interface (com.sec.spp.push.dlc.api.IDlcService), the maker's
// own service: only the calls the app makes.
package com.sec.spp.push.dlc.api;

interface IDlcService {
    int requestSend(String priority, String productSaid, long clientTimestamp, String activity, String version,
            String userId, String featureId, String body);

    int requestSendUrgent(String priority, String productSaid, long clientTimestamp, String activity, String version,
            String userId, String featureId, String body);

    int requestSendSummary(String priority, String productSaid, long clientTimestamp, String activity, String version,
            String userId, String featureId, String body, String indexKey, long sumCounter, long sumType,
            long sumStart, long sumVal1, long sumVal2);
}
