package com.intel.dcm.intf.plugin.helpers;

/**
 * Stand-in for the management server's vendor list: a vendor is known by the names it ships under.
 */
public enum Vendor
{
    DELL("Dell", "PowerEdge"), IBM("IBM", "Lenovo"), ORACLE("Oracle", "Sun"), HP("HP", "Hewlett"), OTHERS;

    private final String[] names;

    Vendor(String... names)
    {
        this.names = names;
    }

    public static Vendor getVendorForModelName(String modelName)
    {
        for (Vendor vendor : values())
        {
            for (String name : vendor.names)
            {
                if (modelName != null && modelName.toLowerCase().contains(name.toLowerCase()))
                {
                    return vendor;
                }
            }
        }
        return OTHERS;
    }

    public static Vendor getVendorforFru(FruData fruData)
    {
        return getVendorForModelName(fruData.manufacturer);
    }
}
