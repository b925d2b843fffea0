package net.kk.yalta.bean;

/**
 *聊天中每一条的展示
 * 
 */
public class ChatDetailLineShow {
}
