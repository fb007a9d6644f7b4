/*
 * Plain mutable holder for one entry: a long id, an image URL, display text, an int callRes, a
 * contact URI string and a phone number. No value is checked or derived.
 */
package org.galnonix.wicallapp.model;

public class DummyModel {

	private long mId;
	private String mImageURL;
	private String mText;
	private String mphoneNumber;
	private int mCallRes;
  private String mContact_uri;


	public DummyModel() {

	}

	/**
	 * The parameter order differs from the field order. phoneNumber comes last, after contact_uri,
	 * even though the field is assigned third.
	 */
	public DummyModel(long id, String imageURL, String text, int callRes,String contact_uri,String phoneNumber) {
		super();
		this.mId = id;
		this.mImageURL = imageURL;
		this.mText = text;
    this.mphoneNumber = phoneNumber;
		this.mCallRes = callRes;
		this.mContact_uri = contact_uri;
	}

	public long getId() {
		return mId;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public void setcontacturi(String contact_uri) { this.mContact_uri = contact_uri; }
  public void setphoneNumber(String phoneNumber) { this.mphoneNumber = phoneNumber; }


	public String getcontacturi() {
		return mContact_uri;
	}

   public String getphonenumber() {
		return mphoneNumber;
	}

	public String getImageURL() {
		return mImageURL;
	}

	public void setImageURL(String imageURL) {
		this.mImageURL = imageURL;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public int getCallRes() {
		return mCallRes;
	}

	public void setCallRes(int callRes) {
		this.mCallRes = callRes;
	}

	/**
	 * Returns only mText, so converting this object to a string shows just its text. It returns
	 * null when the text was never set.
	 */
	public String toString() {
        return mText;
    }
}
