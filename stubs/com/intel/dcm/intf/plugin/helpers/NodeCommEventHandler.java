package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management server's reply callback.
 */
public interface NodeCommEventHandler
{
    int handleEvent(Object result, Throwable e);
}
