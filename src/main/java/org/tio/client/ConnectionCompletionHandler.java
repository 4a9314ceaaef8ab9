/*
 * Finishes an asynchronous client connect, whether it succeeded or failed. Both callbacks funnel
 * into one handler, with the failure, if any, as its third argument. On success it readies a
 * channel context, registers it as connected and starts the first socket read. On failure it asks
 * the reconnect configuration whether to retry and closes the context if not. Afterwards it
 * releases any waiting latch, then either starts an SSL handshake or tells the client listener,
 * and updates per-IP statistics.
 */
package org.tio.client;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.channels.CompletionHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.tio.client.intf.TioClientListener;
import org.tio.core.ChannelContext;
import org.tio.core.Node;
import org.tio.core.ReadCompletionHandler;
import org.tio.core.Tio;
import org.tio.core.TioConfig;
import org.tio.core.ssl.SslFacadeContext;
import org.tio.core.ssl.SslUtils;
import org.tio.core.stat.IpStat;
import org.tio.utils.SystemTimer;

public class ConnectionCompletionHandler implements CompletionHandler<Void, ConnectionCompletionVo> {
	
	private static Logger log = Logger.getLogger("ConnectionCompletionHandler");

	@Override
	public void completed(Void result, ConnectionCompletionVo attachment) {
		this.handler(result, attachment, null);
	}

	@Override
	public void failed(Throwable exc, ConnectionCompletionVo attachment) {
		this.handler(null, attachment, exc);
	}

	private void handler(Void result, ConnectionCompletionVo attachment, Throwable failthrowable) {
		boolean isConnected = false;
		Throwable throwable = failthrowable;
		ClientChannelContext channelContext = attachment.getChannelContext();
		AsynchronousSocketChannel asynchronousSocketChannel = attachment.getAsynchronousSocketChannel();
		TioClientConfig clientTioConfig = attachment.getTioClient().getTioClientConfig();
		Node serverNode = attachment.getServerNode();
		String bindIp = attachment.getBindIp();
		Integer bindPort = attachment.getBindPort();
		TioClientListener tioClientListener = clientTioConfig.getTioClientListener();
		boolean isReconnect = attachment.isReconnect();//是否为重连
		boolean syn = true;
		try {
			if (throwable == null) {
				// A reconnect reuses the existing context. The new socket is attached, the handler
				// and send tasks are un-cancelled, and the context leaves the closed set before it
				// joins the connected set below.
				if (isReconnect) {
					channelContext.setAsynchronousSocketChannel(asynchronousSocketChannel);
					channelContext.handlerRunnable.setCanceled(false);
					channelContext.sendRunnable.setCanceled(false);
					clientTioConfig.closeds.remove(channelContext);
				} else {
					channelContext = new ClientChannelContext(clientTioConfig, asynchronousSocketChannel);
					channelContext.setServerNode(serverNode);
				}
				channelContext.setBindIp(bindIp);
				channelContext.setBindPort(bindPort);
				// Cleared on every successful connect, whether first or reconnect.
				channelContext.getReconnCount().set(0);
				channelContext.setClosed(false);
				isConnected = true;
				attachment.setChannelContext(channelContext);
				clientTioConfig.connecteds.add(channelContext);//建链后丢到connecteds中去
				ReadCompletionHandler readCompletionHandler = channelContext.getReadCompletionHandler();
				// The buffer is reset to span its full capacity before the first read is issued,
				// so a buffer reused from an earlier socket starts from position zero.
				ByteBuffer readByteBuffer = readCompletionHandler.getReadByteBuffer();
				((Buffer) readByteBuffer).position(0);
				((Buffer) readByteBuffer).limit(readByteBuffer.capacity());
				asynchronousSocketChannel.read(readByteBuffer, readByteBuffer, readCompletionHandler);
				if (!isReconnect) {
					channelContext.stat.setTimeFirstConnected(SystemTimer.currTime);
				}
			} else {
				// On a failed first connect with reconnection configured, a context is created
				// anyway so there is something to retry with.
				if (channelContext == null) {
					ReconnConf reconnConf = clientTioConfig.getReconnConf();
					if (reconnConf != null) {
						channelContext = new ClientChannelContext(clientTioConfig, asynchronousSocketChannel);
						channelContext.setServerNode(serverNode);
					}
				}
				if (!isReconnect && channelContext != null) {
					attachment.setChannelContext(channelContext);
				}
				// False means no retry, so the context is closed. Exceptions here are caught and logged, so
				// the latch below is still counted down.
				syn = ReconnConf.put(channelContext);
				if (!syn) {
					Tio.close(channelContext, null, "不需要重连，关闭该连接", true, false, ChannelContext.CloseCode.CLIENT_CONNECTION_FAIL);
				}
			}
		} catch (Throwable e) {
			log.log(Level.SEVERE, e.toString(), e);
		}
		// Counted down outside the try, so a caller waiting for the connect is released even when
		// the block above threw.
		if (attachment.getCountDownLatch() != null) {
			attachment.getCountDownLatch().countDown();
		}
		if (channelContext != null) {
			try {
				channelContext.setReconnect(isReconnect);
				// With SSL on, a successful connect hands over to the handshake and the listener
				// is not called here. A failed one still reaches the listener with isConnected
				// false.
				if (SslUtils.isSsl(channelContext.tioConfig)) {

					//已连接时先进行SSL握手，否则直接通知监听器
					if (isConnected) {
						SslFacadeContext sslFacadeContext = new SslFacadeContext(channelContext);
						sslFacadeContext.beginHandshake();

					} else {
						if (tioClientListener != null) {
							if (isConnected) {
								channelContext.stat.heartbeatTimeoutCount.set(0);
								channelContext.setCloseCode(ChannelContext.CloseCode.INIT_STATUS);
							}
							tioClientListener.onAfterConnected(channelContext, isConnected, isReconnect);
						}
					}
				} else {
					if (tioClientListener != null) {
						tioClientListener.onAfterConnected(channelContext, isConnected, isReconnect);
					}
				}
				TioConfig tioConfig = channelContext.tioConfig;
				if (tioConfig.isIpStatEnable()) {
					try {
						// Each configured time window gets its request count raised by one and the
						// IP stat listener notified, for failed connects as well.
						for (Long timeWindow : tioConfig.ipStats.durationList) {
							IpStat ipStat = tioConfig.ipStats.get(timeWindow, channelContext);
							ipStat.getRequestCount().incrementAndGet();
							tioConfig.getIpStatListener().onAfterConnected(channelContext, isConnected, isReconnect, ipStat);
						}
					} catch (Exception e2) {
						log.log(Level.SEVERE, e2.toString(), e2);
					}
				}
			} catch (Throwable e3) {
				log.log(Level.SEVERE, e3.toString(), e3);
			}
		}
	}
}
