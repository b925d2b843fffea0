/*
 * Lists the display modes that a grid password view can be set to.
 */
package net.kk.yalta.gridpasswordview;

public enum PasswordType {

    /**
     * 数字密码格式化以后使用"•"显示.
     */
    NUMBER,

    /**
     * 文本密码以"•"显示.
     */
    TEXT,

    /**
     * 文本密码同时字符显示.
     */
    TEXTVISIBLE,
    
    TEXTWEB
}
