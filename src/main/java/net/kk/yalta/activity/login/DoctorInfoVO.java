/*
 * Plain value holder for a doctor profile: paired id/text fields carry each item's code and
 * display label, alongside avatar URL, real name and certificate path.
 */
package net.kk.yalta.activity.login;

public class DoctorInfoVO {
    public String provinceid;
    public String provincetext;

    public String cityid;
    public String citytext;

    public String hospitalid;
    public String hospitaltext;

    public String deptid;
    public String depttext;

    public String titleid;
    public String titletext;

    public String avatarurl;
    public String truename;
    
    /**
     * 等级代码
     */
    public String careerid;
	
	/**
	 * 等级名称
	 */
	public String careertext;
	
	/**证书路径*/
	public String certurl;
}
