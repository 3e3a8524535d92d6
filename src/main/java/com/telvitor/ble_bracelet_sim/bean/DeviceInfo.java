/*
 * Describes one bracelet by name, address, battery, rssi, flags and version string, each with a
 * plain setter and getter. Fields start at null or 0 and are stored without checks, so flags keeps
 * whatever int the caller passes.
 */
package com.telvitor.ble_bracelet_sim.bean;

/**
 * 手环设备基本的信息
 */
public class DeviceInfo {
	private String name;
	private String address;
	private int battery;
	private int rssi;
	private int flags;
	private String version;
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setBattery(int battery){this.battery=battery;}
	public int getRssi()
	{
		return rssi;
	}
	public void setVersion(String version){this.version = version;}
	public void setFlags(int flags){this.flags=flags;}
	public int getBattery()
	{
		return battery;
	}
	public String getVersion()
	{
		return version;
	}
	public int getFlags()
	{
		return flags;
	}
	
}
