package net.kk.yalta.bean;

/**
 * Data holds a description, an upgrade flag, a URL and a version. Both levels override toString,
 * and the outer text embeds Data's through concatenation.
 */
public class ForcedUpdateBean {
	public String action;
	public int code;
	public Data data;
	public String msg;
	@Override
	public String toString() {
		return "ForcedUpdateBean [action=" + action + ", code=" + code
				+ ", data=" + data + ", msg=" + msg + "]";
	}
	public class Data{
		public String description;
		/**
		 * A plain boolean, so it reads false when the value is absent.
		 */
		public boolean isupgrade;
		public String url;
		public String version;
		@Override
		public String toString() {
			return "Data [description=" + description + ", isupgrade="
					+ isupgrade + ", url=" + url + ", version=" + version + "]";
		}
	}
}
