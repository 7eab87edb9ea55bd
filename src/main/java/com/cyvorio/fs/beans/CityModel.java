/*
 * Holds one node of a place tree: an id, a display name, a pinyin string, a link up to its parent
 * and a list of its children. Instances travel through an Android Parcel, so writeToParcel and the
 * private Parcel constructor must keep the same field order. Equality is judged on id and name
 * only.
 */
package com.cyvorio.fs.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CityModel implements Parcelable {

	private String id;
	
	private String name;
	
	private String pinyin;
	
	private CityModel parent;
	
	private List<CityModel> children;
	
	
	/**
	 * Defaults give id "0" and an empty name and pinyin; parent and children stay null until they
	 * are set.
	 */
	public CityModel(){
		id = "0";
		name = "";
		pinyin = "";
	}
	
	/**
	 * Leaves pinyin, parent and children null, unlike the no-argument constructor, which sets
	 * pinyin to an empty string.
	 */
	public CityModel(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public CityModel getParent() {
		return parent;
	}

	public void setParent(CityModel parent) {
		this.parent = parent;
	}

	public List<CityModel> getChildren() {
		return children;
	}

	public void setChildren(List<CityModel> children) {
		this.children = children;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(pinyin);
		// Writes the parent through its own writeToParcel, so the chain of ancestors, with their
		// fields and children, is flattened into this parcel.
		dest.writeParcelable(parent, flags);
		dest.writeList(children);
	}
	
	public static final Parcelable.Creator<CityModel> CREATOR = new Creator<CityModel>() {
		
		@Override
		public CityModel[] newArray(int size) {
			return new CityModel[size];
		}
		
		@Override
		public CityModel createFromParcel(Parcel source) {
			return new CityModel(source);
		}
	};
	
	/**
	 * Reads the fields in the exact order writeToParcel wrote them; after unparceling, children is
	 * always a new non-null list.
	 */
	private CityModel(Parcel parcel) {
		id = parcel.readString();
		name = parcel.readString();
		pinyin = parcel.readString();
		parent = (CityModel) parcel.readParcelable(CityModel.class.getClassLoader());
		children = new ArrayList<CityModel>();
		parcel.readList(children, CityModel.class.getClassLoader());
	}

	/**
	 * A constant hash keeps hashCode consistent with equals whatever id and name hold.
	 */
	@Override
	public int hashCode() {
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		// Two distinct instances are equal only when this side's id and name are both non-null and
		// match the other model's; pinyin, parent and children are ignored.
		if (this == o) {
			return true;
		} else {
			CityModel model = (CityModel) o;
			return (this.id != null && this.id.equals(model.id)
					&& this.name != null && this.name.equals(model.name));
		}
	}
	
}
