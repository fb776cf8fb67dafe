/*
 * Starts or removes a bond with a Bluetooth device by calling its createBond or removeBond method
 * through reflection; reflection failures propagate to the caller.
 */
package com.ralsanor.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class BluetoothPairing 
{

	public static boolean pairDevice( BluetoothDevice device ) throws Exception
	{
		Method method = device.getClass().getMethod( "createBond" );
		return ((Boolean) method.invoke( device ));

	}
	
	public static boolean unpairDevice( BluetoothDevice device ) throws Exception
	{
		Method method = device.getClass().getMethod( "removeBond" );
		return ((Boolean) method.invoke( device ));
	}
	
}
