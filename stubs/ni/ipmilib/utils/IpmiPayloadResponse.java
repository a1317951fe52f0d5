package ni.ipmilib.utils;

/**
 * Stand-in for the IPMI library's raw reply: the reply's data bytes.
 */
public class IpmiPayloadResponse
{
    private final byte[] addData;

    public IpmiPayloadResponse(byte[] addData)
    {
        this.addData = addData;
    }

    public byte[] getAddData()
    {
        return addData;
    }
}
