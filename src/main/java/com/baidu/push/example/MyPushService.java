package com.baidu.push.example;

import net.kk.yalta.service.YaltaPushService;

/**
 * Yalta demo app中的PushService继承自YaltaPushService
 * 
 */
public class MyPushService extends YaltaPushService {

}
