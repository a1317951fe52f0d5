package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the management server's error: a request's argument is out of range.
 */
public class PluginIllegalArgumentException extends Exception
{
    public PluginIllegalArgumentException(String message)
    {
        super(message);
    }
}
