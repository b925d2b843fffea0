package net.kk.yalta.bean;

/**
 * One disease, medicine, check or surgery of a search; checked is the user's choice, kept on the
 * phone only.
 */
public class TypeInfoBean {
	public int id;
	public String name;
	public boolean checked;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
