package ni.ipmilib.utils;

/**
 * Stand-in for the IPMI library's sensor data record: the parts of a FRU locator that are read.
 */
public class IpmiSdr
{
    private final int recordType;
    private final String deviceString;
    private final byte fruDeviceId;

    public IpmiSdr(int recordType, String deviceString, byte fruDeviceId)
    {
        this.recordType = recordType;
        this.deviceString = deviceString;
        this.fruDeviceId = fruDeviceId;
    }

    public int getRecordType()
    {
        return recordType;
    }

    public String getDeviceString()
    {
        return deviceString;
    }

    public byte getFruDeviceId()
    {
        return fruDeviceId;
    }
}
