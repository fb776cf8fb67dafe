/*
 * Opens an RFCOMM link to one remote Bluetooth device by address and exposes its streams through
 * static fields, so every instance shares the last streams opened. connect tries an insecure
 * socket first and, on any failure, a secure one, sleeping around each step, so it blocks the
 * calling thread for several seconds. disconnect and openStreams work on whatever socket connect
 * left in place.
 */
package com.ralsanor.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

@SuppressLint("NewApi")
public class BluetoothConnection 
{

	/**
	 * Static, so a connect on any instance replaces what every reader of these fields sees.
	 */
	public static OutputStream outputStream = null;
	public static InputStream inputStream = null;
	private String address = null;
	private BluetoothAdapter adapter = null;
	private BluetoothSocket socket = null;
	private boolean connected = false;
	
	private static final int sdkVersion = Build.VERSION.SDK_INT;
	
	public boolean isConnected() {
		return connected;
	}
	
	public BluetoothConnection( String bdAddress ) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		address = bdAddress;	
	}
	
	/**
	 * Does nothing unless connected; if a close throws, the catch clears all three references,
	 * while a clean close leaves them set.
	 */
	public void disconnect()
	{
		if( connected ) {
			try 
			{
				if( inputStream != null ) {
					inputStream.close();
				}
				if( outputStream != null ) {
					outputStream.close();
			    }
				if( socket != null ) {
					socket.close();
			    }
				connected = false;
			} 
			catch ( IOException e ) 
			{
				inputStream = null;
				outputStream = null;
				socket = null;
				connected = false;
			}
		}
	}
	
	
	private void closeSocket()
	{
		if( socket != null ) {
			try { socket.close(); } catch ( IOException e ) { }
		}
	}
	
	/**
	 * Returns false at once when Bluetooth is off. The insecure path adds at least 4000 ms of
	 * sleeps, and a fallback adds 6000 ms more on top of whatever the first attempt had already
	 * spent.
	 */
	public final boolean connect()
	{
		boolean success = false;

		if ( ! adapter.isEnabled() ) 
		{
			return success;
		}

		if( connected ) {
			this.disconnect();
		}
		// getRemoteDevice rejects a malformed address with IllegalArgumentException, and this call
		// sits outside the try blocks, so that exception reaches the caller.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
		
		//SPP UUID
		UUID sppUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
		try 
		{
			socket = mBluetoothDevice.createInsecureRfcommSocketToServiceRecord( sppUUID );
			Thread.sleep(2000);
			socket.connect();
			Thread.sleep(2000);
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
			connected = true;
		}
		catch ( Exception e )
		{
			// insecure connection failed, retry with a secure socket
			closeSocket();
			try
			{
				Thread.sleep(2000);
				socket = mBluetoothDevice.createRfcommSocketToServiceRecord( sppUUID );
				Thread.sleep(2000);
				socket.connect();
				Thread.sleep(2000);
				outputStream = socket.getOutputStream();
				inputStream = socket.getInputStream();
				connected = true;
			}
			catch ( IOException e1 )
			{
				e1.printStackTrace();
				closeSocket();
				this.disconnect();
				return success;
			}
			catch ( Exception e1 )
			{
				e1.printStackTrace();
				closeSocket();
				this.disconnect();
				return success;
			}
		}
		success = true;
		return success;
	}
	
	/** Takes the connected socket's streams into the shared fields again. */
	public void openStreams()
	{
		try
		{
			// Needs the socket from a prior connect; an IOException is only printed and leaves the
			// previous stream fields in place.
			outputStream = socket.getOutputStream();
			inputStream = socket.getInputStream();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
	}

}
