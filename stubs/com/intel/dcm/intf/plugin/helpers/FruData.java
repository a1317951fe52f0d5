package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management server's FRU record: the part that the vendor is read from.
 */
public class FruData
{
    public final String manufacturer;

    public FruData(String manufacturer)
    {
        this.manufacturer = manufacturer;
    }
}
