package net.kk.ui.adapter;

/**
 * 用于多样式的时候获取当前类型
 */
public interface MultiTypeViewTypeListener {
	/**
	 * 获得当前的类型
	 */
	public abstract int getType();

}
