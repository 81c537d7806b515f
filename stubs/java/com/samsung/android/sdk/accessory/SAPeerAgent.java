// Stand-in for the accessory SDK's peer agent (com.samsung.android.sdk.accessory.SAPeerAgent): the
// agent on the other device (the watch). Here it is the test's side of a connection: it receives the
// agent's messages (reassembled from fragments) and sends its own, fragmented, on a channel.
package com.samsung.android.sdk.accessory;

import com.samsung.accessory.api.SAAccessory;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceConnection;
import com.samsung.accessory.api.SAServiceDescription;

import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the agent's packets per channel, appending each payload after its flag byte, and queues
 * the whole message once a packet is unfragmented or last. send cuts data into 1023-byte payloads,
 * flagged 0 when the data fits one packet and otherwise 1, with 3 on the last, and calls the
 * channel's callback directly. A channel must be bound before send, and unbinding the current
 * connection drops every channel.
 */
public class SAPeerAgent implements SAServiceChannel.Endpoint {

    private static final int MAX_DATA_SIZE = 64 * 1024;
    private static final int TRANSPORT_SIZE = 1024;

    private final String peerId;
    private final SAPeerAccessory accessory;
    private final int[] channelIds;
    private final Map<Integer, SAServiceChannel> channels = new ConcurrentHashMap<Integer, SAServiceChannel>();
    private final Map<Integer, ByteArrayOutputStream> partial = new ConcurrentHashMap<Integer, ByteArrayOutputStream>();
    private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
    private volatile SAServiceConnection connection;

    /**
     * @param channelIds the channels of the service profile both sides share
     */
    public SAPeerAgent(String peerId, SAAccessory accessory, int... channelIds) {
        this.peerId = peerId;
        this.accessory = new SAPeerAccessory(accessory);
        this.channelIds = channelIds;
    }

    public String getPeerId() {
        return peerId;
    }

    public SAPeerAccessory getAccessory() {
        return accessory;
    }

    int getMaxAllowedDataSize() {
        return MAX_DATA_SIZE;
    }

    int getTransportSize() {
        return TRANSPORT_SIZE;
    }

    /** No security header on this transport. */
    int getHeaderSize() {
        return 0;
    }

    SAServiceDescription getServiceDescription() {
        return new SAServiceDescription(channelIds);
    }

    void bindChannel(SAServiceChannel channel) {
        channel.setEndpoint(this);
        channels.put(channel.getId(), channel);
    }

    void bindConnection(SAServiceConnection connection) {
        this.connection = connection;
    }

    void unbindConnection(SAServiceConnection closed) {
        if (connection == closed) {
            connection = null;
            channels.clear();
        }
    }

    public boolean isConnected() {
        return connection != null;
    }

    /** A packet the agent wrote: flag byte (bit 0 fragment, bit 1 last fragment) and payload. */
    @Override
    public void onPacket(int channelId, byte[] packet) {
        boolean fragment = (packet[0] & 1) == 1;
        boolean last = (packet[0] & 2) == 2;
        ByteArrayOutputStream message = partial.get(channelId);
        if (message == null) {
            message = new ByteArrayOutputStream();
            partial.put(channelId, message);
        }
        message.write(packet, 1, packet.length - 1);
        if (!fragment || last) {
            partial.remove(channelId);
            received.add(message.toByteArray());
        }
    }

    /**
     * @return the next whole message the agent sent, or null when none came within the timeout
     */
    public byte[] receive(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    /** Sends a message to the agent on one channel, in fragments of the transport size. */
    public void send(int channelId, byte[] data) {
        SAServiceChannel channel = channels.get(channelId);
        if (channel == null) {
            throw new IllegalStateException("channel " + channelId + " is not connected");
        }
        int chunk = TRANSPORT_SIZE - 1;
        boolean fragmented = data.length > chunk;
        for (int from = 0; from < data.length || from == 0; from += chunk) {
            int length = Math.min(chunk, data.length - from);
            boolean last = from + length >= data.length;
            byte[] packet = new byte[length + 1];
            packet[0] = (byte) (fragmented ? (last ? 3 : 1) : 0);
            System.arraycopy(data, from, packet, 1, length);
            channel.getCallback().onRead(packet, 0, packet.length);
            if (last) {
                break;
            }
        }
    }

    /** The watch side ends the connection. */
    public void disconnect() {
        SAServiceConnection current = connection;
        if (current != null) {
            unbindConnection(current);
            current.getCallback().onDisconnected();
        }
    }
}
