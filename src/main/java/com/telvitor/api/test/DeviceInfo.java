/*
 * Holds a mutable record of one device's name, address, last data text and RSSI. Two instances
 * count as equal when their addresses match, whatever their names, data or RSSI.
 */
package com.telvitor.api.test;

public class DeviceInfo 
{ 
	private String name;
	private String address;
	private String data;
	public int rssi;
	
	public DeviceInfo(String name, String address)
	{
		// Starts as placeholder text until setData replaces it.
		data = "No data";
		this.name = name; 
		this.address = address;
	}
	
	public String getName() 
	{ 
		return name;
	}
	public void setName(String name) 
	{ 
		this.name = name;
	}
	public String getAddress() 
	{ 
		return address;
	}
	public void setAddress(String address) 
	{ 
		this.address = address;
	}
	public String getData()
	{
		return data;
	}
	public void setData(String data) 
	{
		this.data = data; 
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean equal = false;
		// A null or non-DeviceInfo argument leaves the result false.
		if (o instanceof DeviceInfo)
		{
			DeviceInfo deviceInfo = (DeviceInfo) o;
			// Equality rests on the address alone, so two records with different names or data
			// still compare equal.
			equal = deviceInfo.getAddress().equals(address);
		}
		return equal;
	}
}
