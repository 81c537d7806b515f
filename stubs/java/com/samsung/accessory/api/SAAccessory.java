// Stand-in for the accessory framework's description of a connected device
// (com.samsung.accessory.api.SAAccessory): plain values given by the test peer.
package com.samsung.accessory.api;

public class SAAccessory {

    private final long id;
    private final String accessoryId;
    private final String name;
    private final String address;
    private final String productId;
    private final String vendorId;
    private final int transportType;

    public SAAccessory(long id, String accessoryId, String name, String address, String productId,
            String vendorId, int transportType) {
        this.id = id;
        this.accessoryId = accessoryId;
        this.name = name;
        this.address = address;
        this.productId = productId;
        this.vendorId = vendorId;
        this.transportType = transportType;
    }

    public long getId() {
        return id;
    }

    public String getAccessoryId() {
        return accessoryId;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getProductId() {
        return productId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public int getTransportType() {
        return transportType;
    }
}
