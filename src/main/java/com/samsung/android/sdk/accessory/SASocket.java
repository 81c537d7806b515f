/*
 * Implements one service connection to a peer accessory. It sets up channels as acceptor or
 * initiator, sends byte arrays split into flagged packets, and reassembles incoming packets before
 * handing them to subclasses. startAcceptor or startInitiator records the transport sizes and
 * channels and sets connected. send and secureSend then run sendBlob, which drives FragmentSender
 * and writeChunk under the per-channel PendingSend monitor. ChannelCallback and ConnectionCallback
 * hold the socket weakly: they wake writers waiting for space, feed received packets through
 * onRead, and on disconnect call cleanup, which fails waiting writers, frees partial reads and
 * releases channels.
 */
package com.samsung.android.sdk.accessory;

import android.os.ResultReceiver;
import android.util.Log;

import com.samsung.accessory.api.SAAdapter;
import com.samsung.accessory.api.SAServiceChannel;
import com.samsung.accessory.api.SAServiceChannelDescription;
import com.samsung.accessory.api.SAServiceConnection;
import com.samsung.accessory.api.SAServiceDescription;
import com.samsung.accessory.api.SdkConfig;
import com.samsung.accessory.core.buffer.BufferException;
import com.samsung.accessory.core.buffer.SABuffer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class SASocket {

	public static final int CONNECTION_LOST_PEER_DISCONNECTED = 513;
	public static final int CONNECTION_LOST_UNKNOWN_REASON = 512;
	public static final int CONNECTION_LOST_DEVICE_DETACHED = 521;
	public static final int CONNECTION_LOST_RETRANSMISSION_FAILED = 522;
	public static final int CONNECTION_LOST_RECEIVE_LIMIT_VIOLATED = 523;

	public static final int ERROR_FATAL = 2048;

	/**
	 * Set by either connection callback once the link drops; an initiator result that arrives
	 * afterwards is then treated as a failure.
	 */
	private boolean connectionLost;
	private boolean hasFragmentFlags;
	private boolean hasExtendedHeader;
	/**
	 * Gate for ChannelCallback.onRead, which spins until markReady sets it; the connection
	 * callbacks also set it so a reader stuck in that loop can exit after a drop.
	 */
	private boolean readyToReceive;
	private int headerSize;
	private int prefixSize;
	private int suffixSize;
	private int maxDataSize;
	private int transferSize;
	/**
	 * Room per packet for flag byte plus payload minus one, i.e. transferSize - 1; FragmentSender
	 * further subtracts headerSize for secured sends.
	 */
	private int fragmentLimit;

	private boolean connected;
	/**
	 * Only CONNECTION_LOST_RECEIVE_LIMIT_VIOLATED is ever stored here, by onRead; onDisconnected
	 * checks it to choose the reason passed to onServiceConnectionLost.
	 */
	private int disconnectReason;
	private SAServiceConnection serviceConnection;
	private List<SAServiceChannel> channels;

	private SAPeerAgent connectedPeer = null;

	/**
	 * One PendingSend per channel while a blob is being written; its presence marks the channel
	 * busy, and its monitor is what writeChunk waits on and the callbacks notify.
	 */
	private final Map<Integer, PendingSend> pendingWrites;
	/**
	 * Partially reassembled incoming blob per channel, kept until the last fragment arrives or
	 * until onError or cleanup recycles it.
	 */
	private final Map<Integer, SABuffer> pendingReads;

	protected SASocket(String tag) {

		this.pendingWrites = new ConcurrentHashMap<>();
		this.pendingReads = new ConcurrentHashMap<>();
	}

	/**
	 * Linear scan of the connected channels comparing ids; returns null when none matches.
	 */
	private SAServiceChannel findChannel(long id) {
		SAServiceChannel channel = null;
		Iterator<SAServiceChannel> iterator = channels.iterator();

		while (iterator.hasNext()) {
			SAServiceChannel candidate = iterator.next();

			if (ServiceChannelManager.getInstance().getChannelId(candidate) != id) {
				continue;
			}

			channel = candidate;

			break;
		}

		return channel;
	}

	/**
	 * Registers the send, then writes it packet by packet while holding the PendingSend monitor,
	 * which writeChunk needs for its wait. The entry is removed in finally on success or failure,
	 * so the channel is free again for the next send.
	 */
	private void sendBlob(int channelId, byte[] data, boolean secured) throws IOException {
		this.pendingWrites.put(channelId, new PendingSend(channelId, data));

		synchronized (this.pendingWrites.get(channelId)) {
			SASocket.PendingSend pendingSend = this.pendingWrites.get(channelId);

			if (pendingSend != null) {
				FragmentSender sender = new FragmentSender(this);

				// Fails only when the socket object is gone; otherwise the first packet is now in
				// sender.buffer, led by its flag byte.
				if (!sender.prepareFragment(pendingSend, secured)) {
					Log.e("SASocket", "Blob send failed on channel:" + channelId + " " + "Reason:" + "No Socket reference.");

					throw new IOException("Blob send failed on channel:" + channelId + " " + "Reason:" + "socket closed!");
				}

				try {
					while (true) {
						writeChunk(pendingSend, sender.buffer);

						// FragmentSender keeps isFragment and isLast across calls, so a blob that
						// fits one packet stops after one write and a fragmented one stops after
						// the packet flagged last.
						if (!sender.isFragment || sender.isLast) {
							break;
						}

						Log.d("SASocket", "TotSent=" + pendingSend.offset);

						sender.prepareFragment(pendingSend, secured);
					}

					Log.i("SASocket", "Data sent successfully");
				} catch (IOException err) {
					Log.e("SASocket", "Blob send failed on channel:" + channelId + " " + "Reason:" + err.getMessage());

					throw err;
				} finally {
					if (sender.buffer != null) {
						BufferPool.getInstance().recycle(sender.buffer);
					}

					this.pendingWrites.remove(channelId);
				}
			}
		}
	}

	@SuppressWarnings("WeakerAccess")
	private void writeChunk(PendingSend send, SABuffer buffer) throws IOException {
		SAServiceChannel channel = findChannel(send.channelId);

		if (connected && channel != null) {
			int len;
			boolean status;

			synchronized (buffer) {
				len = BufferPool.getInstance().getLength(buffer);
				status = ServiceChannelManager.getInstance().write(channel, BufferPool.getInstance().getArray(buffer),
						BufferPool.getInstance().getOffset(buffer), len);
			}

			if (!status) {
				Log.v("SASocket", "Sender in wait state");

				send.waiting = true;

				try {
					while (send.waiting) {
						// Reset before every wait so that a wake-up by timeout, with no notify, is
						// recognisable as -1.
						send.status = -1;
						send.wait(5000L);

						if (send.status == -1 || send.status == 1 || send.status == 2) {
							break;
						}

						Log.i("SASocket", "Got notified to re-run the timer for another 5 sec");
					}

					if (send.status == -1) {
						this.close();

						throw new IOException("Socket unresponsive due to timeout");
					}

					Log.v("SASocket", "Sender Notified");

					if (send.failed) {
						throw new IOException("Send Failed");
					}

					this.writeChunk(send, buffer);
				} catch (InterruptedException err) {
					Log.e("SASocket", err.getMessage());

					throw new IOException("Send Failed," + "thread interrupted.", err);
				}
			} else {
				// The one flag byte placed before the payload is not counted, so a 980-byte packet
				// advances offset by 979 data bytes.
				send.offset += (len - 1);

				BufferPool.getInstance().recycle(buffer);
			}
		} else {
			Log.e("SASocket", "Cannot write. Socekt closed!");

			throw new IOException("Send Failed. Socket Closed!!");
		}
	}

	final void markReady() {
		this.readyToReceive = true;
	}

	/**
	 * Answers an incoming connection request. With check false it only sends a refusal with empty
	 * channel lists and returns false. Otherwise it records the peer's size limits, creates one
	 * channel per described channel id with its own ChannelCallback, opens the service connection
	 * and sends an accepting response. A null or empty session key returns false; otherwise the
	 * socket becomes connected.
	 */
	final boolean startAcceptor(SAAgent socket, SAPeerAgent peerAgent,
								String serviceProviderKey, String serviceConsumerKey, boolean check, SAServiceDescription description, SAAdapter adapter) {
		Log.i("SASocket", "Setting up acceptor and making service connection for serviceAgent " +
				socket.toString() + " registeredKey " + serviceProviderKey + " consumerId" + serviceConsumerKey
				+ " peerId " + peerAgent.getPeerId());

		if (check) {
			int version = SdkConfig.getFrameworkVersion();

			synchronized (this) {
				this.maxDataSize = peerAgent.getMaxAllowedDataSize();
			}

			this.transferSize = peerAgent.getTransportSize();
			this.fragmentLimit = (this.transferSize - 1);
			this.headerSize = peerAgent.getHeaderSize();
			// Versions 75 and up allocate packets with a reserved transport prefix and suffix;
			// from 79 onRead takes the flag position and length from the callback arguments
			// instead of the whole array.
			this.hasExtendedHeader = (version >= 75);
			this.hasFragmentFlags = (version >= 79);

			FrameworkClient settings = FrameworkClient.getInstance();

			this.prefixSize = settings.getConfig().getPrefixSize();
			this.suffixSize = settings.getConfig().getSuffixSize();

			List<SAServiceChannelDescription> channel = ServiceDescriptionHelper.getInstance().getChannelDescriptions(description);
			List<SAServiceChannel> services = new ArrayList<>();
			List<String> serviceNames = new ArrayList<>();
			List<ResultReceiver> mArrResultReceivers = new ArrayList<>();

			String sessionKey;

			for (SAServiceChannelDescription id : channel) {
				ServiceChannelManager helper = ServiceChannelManager.getInstance();
				ChannelCallback callback = new ChannelCallback(ChannelDescriptionHelper.getInstance().getChannelId(id), this);
				SAServiceChannel channel1 = helper.createChannel(ChannelDescriptionHelper.getInstance().getChannelId(id), adapter, callback);

				services.add(channel1);
				// Names and receivers are added in the same order as the channels, so position i
				// in each list refers to the same channel.
				serviceNames.add(String.valueOf(ChannelDescriptionHelper.getInstance().getChannelId(id)));

				mArrResultReceivers.add(helper.getResultReceiver(channel1));
			}

			ConnectionCallback callback = new ConnectionCallback(socket, this);

			ServiceConnectionManager sap = ServiceConnectionManager.getInstance();

			this.serviceConnection = sap.createConnection(adapter, services, callback);
			sessionKey = FrameworkClient.getInstance().sendServiceConnectionResponse(adapter, peerAgent, serviceConsumerKey, serviceProviderKey, true,
					serviceNames, mArrResultReceivers, sap.getResultReceiver(this.serviceConnection));

			@SuppressWarnings("RedundantIfStatement") boolean status;
			if (sessionKey == null || sessionKey.isEmpty()) {
				this.serviceConnection = null;
				status = false;
			} else {
				sap.setSessionId(this.serviceConnection, sessionKey);

				this.connectedPeer = peerAgent;
				this.connected = true;
				this.channels = services;

				status = true;
			}

			return status;
		} else {
			ArrayList<String> names = new ArrayList<>();
			ArrayList<ResultReceiver> receivers = new ArrayList<>();

			ResultReceiver receiver = new ResultReceiver(null);

			FrameworkClient service = FrameworkClient.getInstance();

			service.sendServiceConnectionResponse(adapter, peerAgent, serviceConsumerKey, serviceProviderKey, check, names, receivers, receiver);

			return false;
		}
	}

	/**
	 * Same sizing and channel setup as the acceptor path, but it only requests the connection and
	 * returns whether the request was issued. The outcome arrives later in onResult, which either
	 * stores the session and marks the socket connected or clears the channels, and in both cases
	 * reports to the agent through onConnectionResult.
	 */
	final boolean startInitiator(SAAgent agent,
								 String key,
								 SAPeerAgent peer,
								 SAServiceDescription description, SAAdapter adapter) {
		Log.i("SASocket", "Setting up initiator and making service connection for serviceAgent "
				+ agent.toString() + " registeredKey " + key + " peerId " + peer.getPeerId());

		int version = SdkConfig.getFrameworkVersion();
		boolean status;

		synchronized (this) {
			this.maxDataSize = peer.getMaxAllowedDataSize();
		}

		this.transferSize = peer.getTransportSize();
		this.fragmentLimit = this.transferSize - 1;
		this.headerSize = peer.getHeaderSize();
		this.hasExtendedHeader = (version >= 75);
		this.hasFragmentFlags = (version >= 79);

		FrameworkClient cfg = FrameworkClient.getInstance();

		this.prefixSize = cfg.getConfig().getPrefixSize();
		this.suffixSize = cfg.getConfig().getSuffixSize();

		final List<SAServiceChannelDescription> channel = ServiceDescriptionHelper.getInstance().getChannelDescriptions(description);
		final List<String> names = new ArrayList<>();
		final List<ResultReceiver> receivers = new ArrayList<>();
		final List<SAServiceChannel> services = new ArrayList<>();

		for (SAServiceChannelDescription channel1 : channel) {
			ServiceChannelManager helper = ServiceChannelManager.getInstance();
			ChannelCallback callback = new ChannelCallback(ChannelDescriptionHelper.getInstance().getChannelId(channel1), this);
			SAServiceChannel sc = helper.createChannel(ChannelDescriptionHelper.getInstance().getChannelId(channel1), adapter, callback);
			services.add(sc);
			names.add(String.valueOf(ChannelDescriptionHelper.getInstance().getChannelId(channel1)));
			receivers.add(helper.getResultReceiver(sc));
		}

		ConnectionCallback cb = new ConnectionCallback(agent, this);

		final ServiceConnectionManager sap = ServiceConnectionManager.getInstance();

		this.serviceConnection = sap.createConnection(adapter, services, cb);

		final SAAgent finalAgent = agent;
		final SAPeerAgent finalPeer = peer;
		final String finalKey = key;

		final List<SAServiceChannel> finalServices = services;

		final FrameworkClient socket = FrameworkClient.getInstance();

		status = socket.requestServiceConnection(adapter, peer.getAccessory().getAccessoryId(), finalKey, finalPeer.getPeerId(), names, receivers,
				sap.getResultReceiver(this.serviceConnection), new SAAdapter.ConnectionResultCallback() {
			@Override
			public void onResult(String session) {
				// A result arriving after a connection callback has set connectionLost is reported
				// as a failure even with a valid session.
				if (session == null || session.isEmpty() || connectionLost) {
					serviceConnection = null;

					finalServices.clear();

					// The peer is recorded even on failure, so later connection callbacks see a
					// non-null peer and still call onServiceConnectionLost.
					connectedPeer = finalPeer;

					finalAgent.onConnectionResult(false, SASocket.this);
				} else {
					sap.setSessionId(serviceConnection, session);

					connectedPeer = finalPeer;
					connected = true;
					channels = finalServices;

					finalAgent.onConnectionResult(true, SASocket.this);
				}
			}
		});

		return status;
	}

	/**
	 * Runs only while connected and clears connected first, so repeated calls do nothing. Each
	 * waiting writer is woken with failed set and status 2, which makes writeChunk throw; partial
	 * reads are recycled and removed; every channel is released and the list emptied.
	 */
	final void cleanup() {
		if (this.connected) {
			this.connected = false;

			if (!this.pendingWrites.isEmpty()) {
				for (Map.Entry<Integer, PendingSend> writeEntry : this.pendingWrites.entrySet()) {
					synchronized (writeEntry.getValue()) {
						SASocket.PendingSend send = writeEntry.getValue();

						send.failed = true;
						send.status = 2;

						send.notify();
					}
				}

				Log.i("SASocket", "Cleanedup pending writes");
			}

			if (!this.pendingReads.isEmpty()) {
				Iterator<Map.Entry<Integer, SABuffer>> iterator = this.pendingReads.entrySet().iterator();

				while (iterator.hasNext()) {
					SABuffer buffer = iterator.next().getValue();

					BufferPool.getInstance().recycle(buffer);
					iterator.remove();
				}

				Log.i("SASocket", "Cleanedup pending reads");
			}

			if (this.channels != null) {
				ServiceChannelManager helper = ServiceChannelManager.getInstance();

				for (SAServiceChannel channel : this.channels) {
					helper.releaseChannel(channel);
				}

				this.channels.clear();
			}
		}
	}

	/**
	 * Closing an already closed socket only logs. Otherwise cleanup runs before the connection is
	 * closed, so blocked writers are released at once.
	 */
	public void close() {
		if (!this.connected) {
			Log.e("SASocket", "Cannot close the socket. Socekt was already closed!");
		} else {
			this.cleanup();

			ServiceConnectionManager.getInstance().closeConnection(this.serviceConnection);
		}
	}

	protected abstract void onServiceConnectionLost(int reason);

	public SAPeerAgent getConnectedPeerAgent() {
		return this.connectedPeer;
	}

	/**
	 * Identifies if the application is connected to an Accessory Peer
	 *
	 * @return
	 * 		<code>true</code> if the application is connected to an Accessory Peer,
	 * 		<code>false</code> otherwise.
	 */
	public boolean isConnected() {
		return this.connected;
	}

	public abstract void onError(int channelId, String errorMessage, int errorCode);

	public abstract void onReceive(int channelId, byte[] data);

	/**
	 * Same checks as send, but every packet is flagged secured and, when headerSize is positive,
	 * FragmentSender reserves that many bytes per packet for the security header. Both methods
	 * synchronize on the socket, so only one blob is in flight at a time; the busy check still
	 * rejects a channel with an entry left in pendingWrites.
	 */
	public synchronized void secureSend(int channelId, byte[] data) throws IOException {
		if ((data != null) && (data.length != 0)) {
			if (!this.connected) {
				Log.e("SASocket", "Cannot write. Socekt already closed!");

				throw new IOException("Service Connection Closed!!");
			}

			int toBeSent = data.length;

			Log.v("SASocket", "Send size:" + toBeSent);

			if (this.findChannel(channelId) == null) {
				throw new IllegalArgumentException("Not a valid channel");
			}

			if (toBeSent > this.maxDataSize) {
				throw new IllegalArgumentException("Data too big." + "Max allowed size is:" + this.maxDataSize + " Bytes");
			}

			if (this.pendingWrites.get(channelId) == null) {
				Log.v("SASocket", "Received a new send request on channel:" + channelId + " Creating a new locker");
				this.sendBlob(channelId, data, true);
			} else {
				Log.e("SASocket", "Attempt to write on channel when it is already busy.");

				throw new IOException("Concurrent Write Error." + "Another thread is already writing on channel:" + channelId);
			}
		} else {
			throw new IllegalArgumentException("Cannot send null / empty data");
		}
	}

	/**
	 * Unsecured counterpart of secureSend with the same order of checks: null or empty data,
	 * closed socket, unknown channel, size above maxDataSize, then a busy channel. Each throws
	 * before anything is queued.
	 */
	public synchronized void send(int channelId, byte[] data) throws IOException {
		if ((data != null) && (data.length != 0)) {
			if (!this.connected) {
				Log.e("SASocket", "Cannot write. Socekt already closed!");

				throw new IOException("Service Connection Closed!!");
			}

			int toBeSent = data.length;

			Log.v("SASocket", "Send size:" + toBeSent);

			if (this.findChannel(channelId) == null) {
				throw new IllegalArgumentException("Not a valid channel");
			}

			if (toBeSent > this.maxDataSize) {
				throw new IllegalArgumentException("Data too big." + "Max allowed size is:" + this.maxDataSize + " Bytes");
			}

			if (this.pendingWrites.get(channelId) == null) {
				Log.v("SASocket", "Received a new send request on channel:" + channelId);

				this.sendBlob(channelId, data, false);
			} else {
				Log.e("SASocket", "Attempt to write on channel when it is already busy.");

				throw new IOException("Concurrent Write Error." + "Another thread is already writing on channel:" + channelId);
			}
		} else {
			throw new IllegalArgumentException("Cannot send null / empty data");
		}
	}

	/**
	 * Per-channel callback holding the socket weakly, so a socket that is no longer referenced can
	 * be collected; each method only logs when it is gone.
	 */
	static final class ChannelCallback implements SAServiceChannel.Callback {
		private int channelId;
		private WeakReference<SASocket> socketRef;

		ChannelCallback(int channelId, SASocket socket) {
			this.channelId = channelId;
			this.socketRef = new WeakReference<>(socket);
		}

		@Override
		public final int onError(String channelKey, int channelError) {
			SASocket socket = this.socketRef.get();

			if (socket != null) {
				if (null != socket.pendingWrites.get(channelId)) {
					PendingSend send = socket.pendingWrites.get(channelId);

					if (send != null) {
						synchronized (send) {
							send.failed = true;
							send.status = -1;

							send.notify();
						}
					}
				} else if (null != socket.pendingReads.get(channelId)) {
					SABuffer buffer = socket.pendingReads.get(channelId);

					if (buffer != null) {
						BufferPool.getInstance().recycle(buffer);
					}

					socket.pendingReads.remove(channelId);
				}

				socket.onError(channelId, channelKey, channelError);
			} else {
				Log.w("SASocket", "ChannelCallback.onError:No Socket reference");
			}

			return 0;
		}

		@Override
		public final int onRead(byte[] buffer, int dataBufSize, int offset) {
			Log.v("SASocket", "onRead(): " + Thread.currentThread().getName() + "-> " + offset
					+ "[" + buffer.length + "]");

			try {
				SASocket socket = this.socketRef.get();

				if (socket != null) {
					if (!socket.readyToReceive) {
						Log.w("SASocket", "Socket is not yet ready to receive! " + "waiting for app to set...");

						// Spins in 10 ms steps until markReady or a connection callback sets the
						// flag; an interrupt does not end the wait.
						while (!socket.readyToReceive) {
							try {
								Thread.sleep(10L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					if (socket.connected) {
						boolean isFragment;
						boolean isLast;

						// Without fragment flags the whole array is one packet with its flag at
						// index 0, and offset serves as the packet end; a 10-byte array yields 9
						// payload bytes starting at index 1.
						if (!socket.hasFragmentFlags) {
							offset = buffer.length;
							dataBufSize = 0;
						}

						// Flag byte: bit 0 marks a fragment, bit 1 the last fragment
						isFragment = (buffer[dataBufSize] & 1) == 1;
						isLast = isFragment && (((buffer[dataBufSize] & 2) == 2));

						Log.d("SASocket", "IsFragment: " + isFragment + " [ isLastFragment: " + isLast + " ]");

						SABuffer aBuffer = socket.pendingReads.get(channelId);

						if (aBuffer == null) {
							// A first fragment that is not the last gets a buffer of maxDataSize
							// to hold the whole blob; a single packet needs only its own size.
							if (isFragment && !isLast) {
								aBuffer = BufferPool.getInstance().allocate(socket.maxDataSize);
							} else {
								aBuffer = BufferPool.getInstance().allocate(offset);
							}

							socket.pendingReads.put(channelId, aBuffer);
						}

						byte[] recvData = null;

						synchronized (aBuffer) {
							// cleanup or onError may have recycled this buffer after it was
							// fetched from pendingReads.
							if (aBuffer.isRecycled()) {
								Log.w("SASocket", "SABuffer is already recycled..!! hence returning");

								return 0;
							}

							try {
								// Starts one past the flag byte, taking offset - 1 bytes.
								BufferPool.getInstance().append(aBuffer, buffer, dataBufSize + 1, offset - 1);
							} catch (BufferException err) {
								Log.e("SASocket", "BufferException: " + err.getLocalizedMessage());

								//	Recv buffer cannot hold the incoming packet
								//	socket cannot be continued further. Close the connection
								socket.disconnectReason = CONNECTION_LOST_RECEIVE_LIMIT_VIOLATED;
								// The stored reason lets onDisconnected report
								// CONNECTION_LOST_RECEIVE_LIMIT_VIOLATED instead of a peer
								// disconnect.
								socket.close();

								return 0;
							}

							Log.d("SASocket", "Tot payload received:= " + BufferPool.getInstance().getLength(aBuffer));

							if (!isFragment || isLast) {
								recvData = BufferPool.getInstance().toByteArray(aBuffer);

								BufferPool.getInstance().recycle(aBuffer);
							}
						}

						// onReceive runs outside the buffer lock, after the entry is removed so
						// the next blob on this channel starts a fresh buffer.
						if (recvData != null) {
							socket.pendingReads.remove(channelId);
							socket.onReceive(channelId, recvData);
						}
					}
				} else {
					Log.w("SASocket", "onRead:No Socket reference");
				}

				return 0;
			} finally {
				FrameworkClient.getInstance().recycle(buffer);
			}
		}

		@Override
		public final void onSpaceAvailable(boolean success) {
			SASocket socket = this.socketRef.get();

			if (socket != null) {
				PendingSend pendingSend = socket.pendingWrites.get(this.channelId);

				if (pendingSend != null) {
					Log.v("SASocket", "On space available Call received for channel Id " + this.channelId + " in send locker");

					if (success) {
						synchronized (pendingSend) {
							pendingSend.waiting = false;
							pendingSend.status = 1;

							pendingSend.notify();
						}

						Log.i("SASocket", "Data written successfully. Socket will be notified");
					} else {
						synchronized (pendingSend) {
							pendingSend.status = 0;

							pendingSend.notify();
						}

						Log.i("SASocket", "Socket should wait for another 5 sec");
					}
				} else {
					Log.w("SASocket", "Invalid onspace available call on channel:" + this.channelId);
				}
			} else {
				Log.w("SASocket", "onSpaceAvailable:No Socket reference");
			}
		}
	}

	/**
	 * Connection-level callback holding the agent strongly and the socket weakly.
	 */
	static final class ConnectionCallback implements SAServiceConnection.Callback {
		private SAAgent agent;
		private WeakReference<SASocket> socketRef;

		public ConnectionCallback(SAAgent agent, SASocket socket) {
			this.agent = agent;
			this.socketRef = new WeakReference<>(socket);
		}

		@Override
		public final int onDisconnected() {
			SASocket socket = this.socketRef.get();

			if (socket != null) {
				boolean err;

				socket.connectionLost = true;
				socket.readyToReceive = true;

				if (!socket.connected && socket.connectedPeer == null) {
					Log.e("SASocket", "onServiceConnectionLost: Called when Socket is not open");

					err = true;
				} else {
					err = false;
				}

				socket.cleanup();

				if (!err) {
					this.agent.removeSocket(socket);

					if (socket.disconnectReason == CONNECTION_LOST_RECEIVE_LIMIT_VIOLATED) {
						Log.i("SASocket", "onServiceConnectionLost: disconnection " + "received due to: data too long error ");
						socket.onServiceConnectionLost(CONNECTION_LOST_RECEIVE_LIMIT_VIOLATED);
					} else {
						Log.i("SASocket", "onServiceConnectionLost : disconnection received");
						socket.onServiceConnectionLost(CONNECTION_LOST_PEER_DISCONNECTED);
					}
				}
			} else {
				Log.w("SASocket", "onDisconnected:No Socket reference");
			}

			return 0;
		}

		@Override
		public final int onConnectionError(int error) {
			SASocket socket = this.socketRef.get();

			if (socket != null) {
				boolean err;

				socket.connectionLost = true;
				socket.readyToReceive = true;

				if (!socket.connected && socket.connectedPeer == null) {
					Log.e("SASocket", "onConnectionError: Called when Socket is not open");
					err = true;
				} else {
					err = false;
				}

				socket.cleanup();

				if (!err) {
					this.agent.removeSocket(socket);

					Log.i("SASocket", "onServiceConnectionLost :" + error);

					socket.onServiceConnectionLost(error);
				}
			} else {
				Log.w("SASocket", "onConnectionError:No Socket reference");
			}

			return 0;
		}
	}

	/**
	 * State of one blob being written, shared between the writer and the callbacks under its own
	 * monitor. status: -1 unset, timeout or channel error; 0 keep waiting; 1 space freed; 2 socket
	 * cleaned up. offset counts payload bytes already written.
	 */
	final static class PendingSend {
		byte[] data;
		boolean failed;
		int channelId;
		@SuppressWarnings("WeakerAccess") int offset;
		@SuppressWarnings("WeakerAccess") boolean waiting;
		int status;

		public PendingSend(int channelId, byte[] data) {
			this.channelId = channelId;
			this.data = data;
			this.offset = 0;
			this.failed = false;
			this.waiting = false;
			this.status = -1;
		}
	}

	/**
	 * Builds one packet at a time from a PendingSend into buffer; isFragment and isLast stay set
	 * for the life of the sender, so one instance serves one blob.
	 */
	static final class FragmentSender {
		SABuffer buffer;
		boolean isLast;
		boolean isFragment;
		private WeakReference<SASocket> socketRef;

		FragmentSender(SASocket socket) {
			this.socketRef = new WeakReference<>(socket);
		}

		@SuppressWarnings("WeakerAccess")
		public final boolean prepareFragment(PendingSend send, boolean secured) {
			boolean status = false;
			SASocket socket = this.socketRef.get();

			if (socket == null) {
				Log.e("SASocket", "Socket object reference not present");
			} else {
				int dataBufferLen = socket.fragmentLimit;
				int secureHsize = 0;
				int bufferLen;
				int flags = 0;

				if (secured && socket.headerSize > 0) {
					secureHsize = socket.headerSize;
					dataBufferLen -= secureHsize;
				}

				if (send.data.length <= dataBufferLen) {
					bufferLen = send.data.length + 1;
				} else {
					this.isFragment = true;

					if (send.data.length - send.offset <= dataBufferLen) {
						this.isLast = true;
						bufferLen = send.data.length - send.offset + 1;
					} else {
						bufferLen = dataBufferLen + 1;
					}
				}

				if (this.socketRef.get().hasExtendedHeader) {
					// Leave room for the transport prefix/suffix and the security header
					this.buffer = BufferPool.getInstance().allocate(secureHsize + (socket.prefixSize + bufferLen + socket.suffixSize));

					// Moves the write position past the prefix, so getOffset below points at the
					// flag slot.
					BufferPool.getInstance().reserveHeader(this.buffer, socket.prefixSize);
				} else {
					this.buffer = BufferPool.getInstance().allocateFramed(bufferLen);
				}

				int fragFlagOffset = BufferPool.getInstance().getOffset(this.buffer);
				byte[] temp = BufferPool.getInstance().getArray(this.buffer);

				// Flag byte: bit 0 fragment, bit 1 last fragment, bit 2 secured
				if (secured) {
					flags |= 4;
				}

				if (this.isFragment && this.isLast) {
					flags |= 1 | 2;
				} else if (this.isFragment) {
					flags |= 1;
				}

				temp[fragFlagOffset] = (byte) flags;

				// Moves past the flag so the payload follows it.
				BufferPool.getInstance().advancePosition(this.buffer);

				Log.v("SASocket", "isFragment[" + bufferLen + "]: " + this.isFragment + "; IsLast: " + this.isLast);

				try {
					// Copies bufferLen - 1 payload bytes starting at send.offset; writeChunk
					// advances offset only after a successful write.
					BufferPool.getInstance().append(this.buffer, send.data, send.offset, bufferLen - 1);
				} catch (BufferException err) {
					Log.e("SASocket", "BufferException: " + err.getLocalizedMessage());
				}

				status = true;
			}

			return status;
		}
	}
}
