package com.o.android.io;

import com.o.android.camera.ContextAware;
import com.o.android.codec.Lockable;
import com.o.android.codec.Stoppable;

/**
 * 设计一个广播接收者接口，约定一些控制动作
 */
public interface IntentController extends ContextAware, Lockable, Stoppable {

}
