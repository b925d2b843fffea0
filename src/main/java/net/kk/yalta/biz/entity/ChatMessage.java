/*
 * Empty entity class that declares no fields or methods.
 */
package net.kk.yalta.biz.entity;

public class ChatMessage {
}
