package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the Baidu Frontia SDK's Application base class (not served by any registry).
 * A plain stand-in: the push service it set up is a host that can't be had here, so it is
 * an ordinary Application.
 */
public class FrontiaApplication extends Application {
}
