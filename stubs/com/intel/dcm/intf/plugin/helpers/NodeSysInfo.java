package com.intel.dcm.intf.plugin.helpers;

import java.lang.reflect.Field;

/**
 * Stand-in for the management server's node system information record.
 */
public class NodeSysInfo
{
    public String nodeDesc;
    public String deviceModel;
    public String deviceType;
    public String nodeFirmwareVer;
    public String nodeMacAddress;
    public Vendor vendor;
    public String mngConsoleURL;
    public String mngFirmwareType;
    public String systemGuid;
    public String nodePlatformId;
    public String userDefinedTag;
    public String assetTag;

    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (Field field : NodeSysInfo.class.getFields())
        {
            try
            {
                text.append("\n  ").append(field.getName()).append(" = ").append(field.get(this));
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }
}
