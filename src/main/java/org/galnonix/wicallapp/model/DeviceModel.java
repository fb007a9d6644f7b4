/*
 * Plain mutable holder for a device's long id, name, IP string and an int called acc. Nothing is
 * validated or derived.
 */
package org.galnonix.wicallapp.model;

public class DeviceModel {

	private long mId;
	private String mName;
	private String mIP;
	private int macc;

	public DeviceModel() {

	}

	public DeviceModel(long id, String name,String ip, int acc) {
		super();
		this.mId = id;
		this.mName = name;
		this.mIP = ip;
		this.macc = acc;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public void setip(String ip) { this.mIP = ip; }

	public String getip() {
		return mIP;
	}

	public String getname() {
		return mName;
	}

	public void setname(String name) {
		this.mName = name;
	}
	public int getacc() {
		return macc;
	}

	public void setacc(int acc) {
		this.macc = acc;
	}

}
