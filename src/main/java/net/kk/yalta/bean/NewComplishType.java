package net.kk.yalta.bean;

import java.util.List;

/**
 * Holds a type name, an image URL, a goAddDoSth string and a list of SingleInfoData entries, each
 * with plain getters and setters. The toString output includes the list.
 */
public class NewComplishType {
	public String typeName;
	/**
	 * Package-private, unlike the other fields, so code outside this package reaches it only
	 * through getInfolist and setInfolist.
	 */
	List<SingleInfoData> infolist;
	public String imageUrl;
	public String goAddDoSth;
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
	public List<SingleInfoData> getInfolist() {
		return infolist;
	}
	public void setInfolist(List<SingleInfoData> infolist) {
		this.infolist = infolist;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getGoAddDoSth() {
		return goAddDoSth;
	}
	public void setGoAddDoSth(String goAddDoSth) {
		this.goAddDoSth = goAddDoSth;
	}
	@Override
	public String toString() {
		// infolist prints last even though it is declared second; a null list prints as "null".
		return "NewComplishType [typeName=" + typeName + ", imageUrl="
				+ imageUrl + ", goAddDoSth=" + goAddDoSth + ", infolist="
				+ infolist + "]";
	}
	
	
}
