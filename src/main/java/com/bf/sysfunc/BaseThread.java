/*
 * TCP client that connects to a set host and port, polls the socket on a background thread and
 * queues received chunks for the main thread. While m_bServiceStop is true, run() calls xRecvNew
 * every 50 ms, which appends up to 2048 available bytes to List. MainThreadRun calls
 * SysFunc.haveBytes(0) while chunks are queued, and Recv pops the oldest one. A read or send
 * failure clears the flag, closes the streams and posts to mHandler, which calls dealNetError.
 * Call setIPAndPort before CreatSocket, which connects only while the service is not running.
 */
package com.bf.sysfunc;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Vector;

public class BaseThread implements Runnable{

	//socket
	Context mContext;//上下文
	Thread thread;//消息接收线程
	String IP;//服务器 IP
	int PORT;//服务器 端口
	byte[] buffer;
	byte[] recvbuffer;//消息接收缓冲区

	/**
	 * True while the receive loop should run, despite its name; volatile because other threads
	 * clear it.
	 */
	volatile boolean m_bServiceStop = false;
	long sendHeart = -1;
	long reciveHeart = -1;	

	int length = 0;

	/**
	 * FIFO of received chunks: filled by the receive thread, drained by Recv.
	 */
	private Vector<byte[]> List = new Vector<byte[]>();//缓存接收到的数据
	
	private Socket mSocket;
	private DataOutputStream dos;
	private DataInputStream dis;
	private PushbackInputStream peek;
	
	public BaseThread(Context con,int socketBufferSize)
	{
		mContext = con;
		initPara();
	}
	
	/**
	 * 清空socket,及输入输出流 等
	 */
	private void initPara()
	{
		try {
			if(mSocket != null)
			{
				mSocket.close();
				mSocket = null;
			}
			if(dis != null)
			{
				dis.close();
				dis = null;
			}
			if(dos != null)
			{
				dos.close();
				dos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建一个socket
	 * @return 创建成功状态
	 */
	public boolean CreatSocket(){
		boolean nConnect = true;
		
		// Already running: returns true without reconnecting.
		if(m_bServiceStop)
			return nConnect;
		initPara();
		
		try {
			Log.v("debug",this.getClass().getName()+"_Connect ,ip = "+IP+",PORT = "+PORT);
			InetSocketAddress sockaddr = new InetSocketAddress(IP, PORT);
			mSocket = new Socket();
			// Connecting waits up to 30 s.
			mSocket.connect(sockaddr, 30000);
			// Reads wait at most 1 ms, so the receive thread can tell the end of the stream apart
			// from an idle connection without blocking.
			mSocket.setSoTimeout(1);
			
			peek = new PushbackInputStream(mSocket.getInputStream());
			dis = new DataInputStream(peek);
			dos = new DataOutputStream(mSocket.getOutputStream());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			nConnect = false;
			StopService();
			Log.v("debug",e.toString());
			// Message 1 reaches dealNetError without touching the running flag.
			mHandler.sendEmptyMessageDelayed(1, 10);
			return false;
		} catch (SocketTimeoutException e){
			e.printStackTrace();
			nConnect = false;
			StopService();
			return false;
		
		}catch (IOException e) {
			StopService();
			nConnect = false;
			e.printStackTrace();
			Log.v("debug",e.toString());
			mHandler.sendEmptyMessageDelayed(1, 10);
			return false;
		}
		sendHeart = System.currentTimeMillis();
		reciveHeart = System.currentTimeMillis();
		return nConnect;
	}
	
	/**
	 * Created with Handler(), so the constructing thread must have a Looper; messages are handled
	 * there.
	 */
	handle mHandler = new handle();
	class handle extends Handler
	{
		
		@Override
		public void handleMessage(Message msg){
			// -1 comes from SendMsg and -2 from the receive path; 1 comes from a failed connect.
			if(msg.what <= 0){
				m_bServiceStop = false;
				dealNetError();
			}else if(msg.what == 1){
				dealNetError();
			}
		}
	}
	
	/**
	 * 处理网络问题消息
	 */
	public void dealNetError()
	{
		Log.v("debug","dealNetError");
		// Passes 1 where MainThreadRun passes 0 for pending data.
		SysFunc.haveBytes(1);
	}
	
	/**
	 * 取缓存的消息,并处理
	 */
	public void MainThreadRun() {
		if(List.size() > 0) 
		{
			SysFunc.haveBytes(0);
		}
	
	}
	/**
	 * 取消息
	 */
	public synchronized byte[] Recv(int len) {
		// len is ignored. elementAt throws ArrayIndexOutOfBoundsException on an empty queue, so
		// call this only after haveBytes(0).
		byte[] data = List.elementAt(0);
		if (data != null) {
			List.removeElementAt(0);
			
		} else {
			Log.v("debug","data:null");
		}
		return data;
	}
	
	/**
	 * 发送消息
	 */
	public synchronized int SendMsg(byte[] bytes) 
	{
		// An empty array skips the write but still returns 1.
		if(bytes==null||dos==null)
			return 0;
		try {
			if(bytes!=null&&bytes.length>0) 
			{
				dos.write(bytes);//消息发送
				dos.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Only the first failure while running posts -1, because the flag is then cleared.
			if (m_bServiceStop) {
				mHandler.sendEmptyMessage(-1);
				m_bServiceStop = false;
				initPara();
			}
			return 0;
		}
		return 1;
	}
	
	/*启动service*/
	public void StartService()
	{
		// Guard keeps a second StartService from starting a second thread.
		if(!m_bServiceStop)
		{
			m_bServiceStop = true;
		}
		else
		{
			return;
		}
		synchronized (List) {
			if(List!=null)
			{
				// Drops chunks left from an earlier session.
				List.clear();
			}
		}
		thread = new Thread(this, "MsgFrameThread");
		thread.start();
		sendHeart = System.currentTimeMillis();
		reciveHeart = System.currentTimeMillis();
	}
	
	public void StopService()
	{
		if(m_bServiceStop)
		{
			m_bServiceStop = false;
		}
		else
		{
			return;
		}
		initPara();
	}
	
	/*消息接收线程*/
	public void run() 
	{
		// The loop is not interrupted, so after the flag clears it can run up to one more 50 ms
		// pass.
		while (m_bServiceStop) {
			try {
				xRecvNew();
			
				// Polls every 50 ms; a read waits at most 1 ms (the socket's timeout), so the loop
				// never blocks long on it.
				Thread.sleep(50);
				Thread.yield();
			} catch (Exception e) {
				// Exceptions are logged and polling continues while the flag stays set.
				e.printStackTrace();
			}
		}
	}
	
	public void setIPAndPort(String strIp,int nPort)
	{
		IP = strIp;
		PORT = nPort;
	}
	
	/*数据接收*/
	public synchronized void xRecvNew() throws Exception
	{
		try {
			if(dis != null)
			length = dis.available();
			// available() is 0 at the end of the stream as well: a one-byte read, given back to the
			// stream, tells them apart.
			if (dis != null && length == 0) {
				int b = peek.read();
				if (b < 0)
					throw new EOFException("connection closed by the server");
				peek.unread(b);
				length = dis.available();
			}
		} catch (SocketTimeoutException e) {
			// A timeout on the probe read means no data yet.
			return;
		} catch (Exception e) {
			// Other errors, including the EOFException above, end the session.
			e.printStackTrace();
			Log.v("debug","1" + e.toString());
			if (m_bServiceStop) {
				mHandler.sendEmptyMessage(-2);
				m_bServiceStop = false;
				initPara();
			}
			return;
		}
		if(length>0)
		{
			// With 3000 bytes available, 2048 are queued now and 952 on the next pass.
			addToList(readData(2048));
		}
	}
	
	public void addToList(byte[] data) 
	{
		synchronized (List) 
		{
			if (data != null) 
			{
				List.addElement(data);//添加到缓存List中
			}
			else
			{
				Log.v("debug","addToList data = null");
			}
		}
	}
	
	public synchronized byte[] readData(int length)
	{
		byte[] data = null;
		try {
			if(dis != null)
			{
				if (dis.available() > 0)
				{
					int size = dis.available();
					if(size > length)//超过缓冲区长度，则只读到缓冲区最大容量
					{
						Log.v("debug","readData:!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						size = length;
					}
					// A fresh array for each chunk, so chunks already queued are never
					// overwritten.
					recvbuffer = new byte[size];
					// readFully cannot block long here because size never exceeds what available()
					// reported.
					dis.readFully(recvbuffer);
					data = recvbuffer;
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
			Log.v("debug","1" + e.toString());
			if (m_bServiceStop) {
				mHandler.sendEmptyMessage(-2);
				m_bServiceStop = false;
				initPara();
			}
		}
		// Null when nothing was available or on error; addToList logs and drops it.
		return data;
	}
}
