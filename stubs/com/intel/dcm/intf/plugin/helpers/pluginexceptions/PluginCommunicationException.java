package com.intel.dcm.intf.plugin.helpers.pluginexceptions;

/**
 * Stand-in for the management server's error: the node could not be reached.
 */
public class PluginCommunicationException extends Exception
{
    public PluginCommunicationException(String message)
    {
        super(message);
    }
}
