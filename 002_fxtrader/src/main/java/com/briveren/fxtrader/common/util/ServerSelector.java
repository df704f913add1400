/*
 * Runs on its own thread to choose a trading server. It connects to the first reachable of up to
 * five directory addresses on port 15001, sends a request with the user id, user type and role,
 * and reads one framed reply. If the reply parses and its status is 0, it times a connect-and-send
 * to each outer address listed and keeps the inner address paired with the fastest one. The chosen
 * inner address, or null when nothing worked, goes once to the callback's onMessage, after which
 * the callback is cleared. measureLatency and closeSocket share the socket field, while the
 * directory connection uses a local socket.
 */
package com.briveren.fxtrader.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;

import com.briveren.fxtrader.common.message.KeyValueMessage;

public class ServerSelector extends Thread {
	
	/**
	 * Receives the result; a non-null value also marks the selector as launched, which launch
	 * checks.
	 */
	private MessageListener callback = null;
	private String userId = null;
	private int userType = 0;
	private int role = 0;
	/**
	 * Directory addresses; run reads indexes 0 to 4 until one connects, so an array shorter than
	 * five with no earlier reachable entry throws, and the general catch in run turns that into a
	 * null result.
	 */
	private String[] serverIps = null;
	/**
	 * Socket used by measureLatency and closed by closeSocket; the directory connection in run
	 * uses its own local variable.
	 */
	private Socket socket = null;
	private StringBuffer log = new StringBuffer();
	
	public ServerSelector() {
	}

	/**
	 * Stores the request parameters and starts the thread; it does nothing if already launched or
	 * if serverIps is null, and in those cases the callback is never called.
	 */
	public void launch(MessageListener callback, String[] serverIps, String userId, int userType, int role) {
		if (this.callback != null) {
			return;
		}
		if (serverIps == null) {
			return;
		}
		
		this.userId = userId;
		this.userType = userType;
		this.role = role;
		
		this.serverIps = serverIps;
		this.callback = callback;
		this.start();
	}
	
	/**
	 * Stops the thread, clears the callback so no result is delivered, and discards the log.
	 */
	public void destroy() {
		this.stop();
		this.callback = null;
		this.log.setLength(0);
		this.log = null;
	}
		
	@Override
	public void run() {
		
		String serverIp = null;
		if (this.callback != null) {
			try {
				// Five slots, one for each sipN/nsipN pair the reply may list.
				String[] outerIps = new String[] {"", "", "", "", ""}; 
				String[] innerIps = new String[] {"", "", "", "", ""}; 

				long[] latencys = new long[] {-1, -1, -1, -1, -1};
				long latencys_min = Long.MAX_VALUE;

				int serverIndex = -1;
				// The same port serves the directory request and every latency probe.
				int port = 15001;
				
				Socket socket = null;
				OutputStreamWriter osw = null;
				InputStreamReader isr = null;
				BufferedWriter bw = null;
				BufferedReader br = null;

				// Connect to the first reachable directory server
				for (int i = 0; socket == null && i < 5; i++) {
					// Null or empty entries are skipped; a failed connect (5-second timeout)
					// leaves socket null so the loop tries the next entry.
					if (serverIps[i] == null || serverIps[i].length() <= 0) {
						bw = null;
						socket = null;
						continue;
					}
					
					try {
						socket = new Socket();
						socket.connect(new InetSocketAddress(serverIps[i], port), 5000);
					} catch (IOException e) {
						bw = null;
						socket = null;
					}

				}

				if (socket != null) {
					try {
					osw = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
					isr = new InputStreamReader(socket.getInputStream(), "UTF-8");
					bw = new BufferedWriter(osw);
					br = new BufferedReader(isr);
					
					// Request of type 11, subtype 1, carrying the user's id, type and role.
					KeyValueMessage getIpMsg = new KeyValueMessage(11, 1);
					getIpMsg.addField("userid", this.userId);
					getIpMsg.addField("ut", String.valueOf(this.userType));
					getIpMsg.addField("role", String.valueOf(this.role));
					String getIpText = getIpMsg.serialize(true);
					
					bw.write(getIpText);
					bw.flush();

					String body = null;
					boolean isTimeout = false;
					char[] first = new char[1];
					char[] tmp = new char[1];
					char[] headerSegment = new char[9];
					int interval = 0;
					int n = 0;
					
					// A reply must start with the 0x13 marker; end of stream or any other first
					// character counts as failure.
					if (br.read(first, 0, 1) < 0) {
						isTimeout = true; 
					} else if (first[0] != '\u0013') {
						isTimeout = true;						
					} else {
						// Read the 9-character header, skipping separator characters
						interval = 0;
						// Collects exactly nine header characters, skipping any further 0x13
						// markers between them; end of stream aborts.
						while (interval < 9 && !isTimeout) {
							n = br.read(tmp, 0, 1);
							if (n < 0) {
								isTimeout = true;
								break;								
							}
							
							if (n == 1 && tmp[0] != '\u0013') {
								headerSegment[interval] = tmp[0];
								interval++;
							}
						}						
					}

					if (isTimeout == false) {
						// Header layout: character 0 is the message type, 1 the subtype, and 2 to
						// 8 a space-padded length, so a length field of "    120" gives a
						// 120-character body.
						char msgType = headerSegment[0];
						char subType = headerSegment[1];
						int bodyLength = NumberUtil.parseInt(String.valueOf(headerSegment, 2, 7).trim(), 0);
						char[] cbuf = new char[bodyLength];
						// One read may return fewer characters than asked; zero or end of stream
						// counts as failure, and a short read is completed by the loop below.
						int nByte = br.read(cbuf, 0, bodyLength);
						isTimeout = false;
						if (nByte <= 0) {
							isTimeout = true;
						} else if (nByte != bodyLength) {
							body = new String(cbuf, 0, nByte);
							isTimeout = false;
							int rest = bodyLength - nByte;
							while (rest > 0 && !isTimeout) {
								nByte = br.read(cbuf, 0, rest);
								if (nByte < 0) {
									isTimeout = true;
									break;
								}
								
								rest -= nByte;
								body += new String(cbuf, 0, nByte);								
							}
						} else {
							body = new String(cbuf);
						}

						try {
							// The directory connection is finished with before the probes, which
							// open their own sockets.
							socket.close();
							socket = null;
						} catch (IOException e) {
						}
						if (isTimeout == false && body != null) {
							KeyValueMessage getIpReps = new KeyValueMessage(msgType, subType);
							boolean bParseIp = getIpReps.parse(body, false, true);
							if (bParseIp) {
								// Only status 0 leads to probing; any other status leaves
								// serverIndex at -1 and the result null.
								if (NumberUtil.parseInt(getIpReps.getField("status"), -1) == 0) {
									// Payload written to each candidate; only the connect-and-send
									// time matters and no reply is read.
									KeyValueMessage ping = new KeyValueMessage(11, 2);
									ping.addField("msg",
											"hfdsajkdhfkahsdifhn9wyefrciorewqikrtuqwebkrcjwkjvgwaegrbakjbegk"
													+ "hfdsajkdhfkahsdifhn9wyefrciorewqikrtuqwebkrcjwkjvgwaegrbakjbegk"
													+ "hfdsajkdhfkahsdifhn9wyefrciorewqikrtuqwebkrcjwkjvgwaegrbakjbegk");
									String pingText = ping.serialize(true);

									int idx = 0;

									// Pick the server with the lowest connection latency
									for (idx = 0; idx < 5; idx++) {
										// The inner address is what gets reported and the outer
										// address is what gets probed; both must be non-empty for
										// a server to be tried.
										innerIps[idx] = getIpReps.getField("sip" + (idx + 1));
										outerIps[idx] = getIpReps.getField("nsip" + (idx + 1));
										latencys[idx] = -1;
										if (outerIps[idx] != null && innerIps[idx] != null && outerIps[idx].length() > 0
												&& innerIps[idx].length() > 0) {
											long latency = this.measureLatency(outerIps[idx], pingText);
											latencys[idx] = latency;
											log.append("[Server ").append(idx).append(": ").append(innerIps[idx]).append(" (").append(latency).append(" ms)] ");
											if (latency >= 0) {
												// The strict comparison lets the lowest index win a
												// tie, and negative latencies mark failed probes and
												// are skipped; latencies 40, -1 and 25 pick index 2.
												if (latency < latencys_min) {
													latencys_min = latency;
													serverIndex = idx;
												}
											}
										}
									}
								}
							} else {
								System.out.println("Cannot decode");
							}							
						}
					}
					
					} finally {
						// Closes the directory socket if an exception or early exit skipped the
						// close above.
						if (socket != null) {
							try {
								socket.close();
							} catch (IOException e) {
							}
							socket = null;
						}
					}
				}
								
				if (serverIndex >= 0) {
					serverIp = innerIps[serverIndex];
				}

			} catch (IOException e) {
				System.out.println(e);
			} catch (Exception ex) {
				System.out.println(ex);
			}
		}
		
		if (serverIp != null) {
			System.out.println("Final Server IP: " + serverIp);
		} else {
			System.out.println("No Server IP can be used");
		}
		// The callback is copied to a local so a concurrent destroy clearing the field cannot lead
		// to a call on null; clearing it afterwards delivers the result only once.
		MessageListener listener = this.callback;
		if (listener != null) {
			listener.onMessage(serverIp);
		}
		this.callback = null;
		
	}

	/**
	 * Close errors are ignored and the field is reset to null either way.
	 */
	public void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}

		socket = null;
	}

	/**
	 * Returns the milliseconds spent connecting to sHost on port 15001 and sending sMsg, or -1 if
	 * the host does not resolve, the connect times out after 5 seconds or any I/O fails. The
	 * socket field is replaced and closed before returning.
	 */
	public long measureLatency(String sHost, String sMsg) {
		long nTime = -1;

		OutputStreamWriter osw = null;
		InputStreamReader isr = null;
		BufferedWriter bw = null;
		BufferedReader br = null;

		InetSocketAddress address = null;
		
	    long nStart = -1;
	    long nEnd = -1;
	    try {
	        // Resolution is only checked here; an UnknownHostException skips the probe entirely.
	        InetAddress addr = InetAddress.getByName(sHost);
	        address = new InetSocketAddress(sHost, 15001);
	    } catch (UnknownHostException e) {
	        address = null;
	    }
	    if (null != address) { 

	    	if (socket != null) {
	    		closeSocket();
	    	}
	    	
	        socket = new Socket();
	        try {
                // Timing covers the connect plus the write and flush, not any reply.
                nStart = Calendar.getInstance().getTimeInMillis();

                socket.connect(address, 5000);

	            if (socket != null) {

	                osw = new OutputStreamWriter(this.socket.getOutputStream(), "UTF-8");
	                bw = new BufferedWriter(osw);

	                bw.write(sMsg);
	                bw.flush();

	                nEnd = Calendar.getInstance().getTimeInMillis();
	            }
	        } catch (IOException ex) {
	        	long last = nStart;
	        	// Resetting both stamps makes the final check return -1.
	        	nStart = -1;
	        	nEnd = -1;
	        	last = Calendar.getInstance().getTimeInMillis() - last;
	        	System.out.println("Timeout for create socket connection: " + last);
	        	System.out.println(ex);
	        } catch (Exception ex) {
	        	nStart = -1;
	        	nEnd = -1;
	        	System.out.println(ex);
	        } finally {
	            osw = null;
	            bw = null;
	            isr = null;
	            br = null;
	            closeSocket();

	        }
	    }
	    
	    
		// Both stamps being positive means the probe completed; a result of 0 is possible when
		// both fall in the same millisecond.
		if (nStart > 0 && nEnd > 0) {
			nTime = nEnd - nStart;
		}
		
	    return nTime;	}
	
}
