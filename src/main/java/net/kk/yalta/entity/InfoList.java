package net.kk.yalta.entity;

/**
 * 选择列表中的一项(省份, 城市, 医院, 职称, 科室, 工作年限): id 和名称.
 */
public class InfoList
{
	private String id;
	private String name;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
