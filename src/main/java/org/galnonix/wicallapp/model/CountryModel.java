/*
 * Plain mutable holder for one country entry: an int id and three strings (code, name and ISO
 * code), with no checks on any value.
 */
package org.galnonix.wicallapp.model;

public class CountryModel {
 
    private int mId;
    private String mCountryName;
    private String mCountryCode;
    private String misocode;
 
    public CountryModel() {
 
    }
 
    /**
     * The parameters take the code before the name, while the fields are declared name before
     * code. Swapping the two string arguments compiles fine but stores each value in the wrong
     * field.
     */
    public CountryModel(int id, String CountryCode, String CountryName, String isocode) {
        super();
        this.mId = id;
        this.mCountryName = CountryName;
        this.mCountryCode = CountryCode;
        this.misocode = isocode;
    }
 
    public int getId() {
        return mId;
    }
 
    public void setId(int id) {
        this.mId = id;
    }
     
    public String getIsoCode() {
        return misocode;
    }
 
    public void setIsoCode(String isocode) {
        this.misocode = isocode;
    }
 
    public String getCountryName() {
        return mCountryName;
    }
 
    public void setCountryName(String CountryName) {
        this.mCountryName = CountryName;
    }
 
    public String getCountryCode() {
        return mCountryCode;
    }
 
    public void setCountryCode(String CountryCode) {
        this.mCountryCode = CountryCode;
    }
 
    /**
     * This is an alias of getId and reads the same mId field. setTag likewise overwrites the id,
     * so a tag can never differ from the id.
     */
    public int getTag() {
        return mId;
    }
 
    public void setTag(int tag) {
        this.mId = tag;
    }
 
     
}
