package net.kk.yalta.gridpasswordview;

/**
 * Describe: 密码类型显示
 */
interface PasswordView {

    /**
     * 设置监听密码的变化.
     *
     * @param onPasswordChangedListener the input changed listener
     */
    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);

    /**
     * 设置密码显示类型.
     *
     * @param passwordType 密码显示类型
     */
    void setPasswordType(PasswordType passwordType);

    /**
     * 切换密码显示和隐藏.
     */
    void togglePasswordVisibility();

    /**
     * 设置密码可见性.
     *
     * @param visible 是否可见
     */
    void setPasswordVisibility(boolean visible);

    /**
     * 清空输入.
     */
    void clearPassword();

    /**
     * 设置密码.
     *
     * @param password 密码
     */
    void setPassword(String password);

    /**
     * 获取密码.
     *
     * @return 密码
     */
    String getPassWord();

}
