package ni.idraclib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import ni.ipmilib.IpmiCommandExecutor;
import ni.ipmilib.utils.IpmiPayloadResponse;

/**
 * Stand-in for the iDRAC OEM commands, answered from the simulated BMC's "url" (the console URL, with
 * "url.encoding" and a fixed echoed "url.selector" where the BMC misbehaves) and "imc" (the IMC info
 * reply's bytes in hex).
 */
public class IdracCommandExecutor
{
    private static final int MAX_REPLY = 20;
    private final IpmiCommandExecutor ipmi;

    public IdracCommandExecutor(IpmiCommandExecutor ipmi, NodeCommEventHandler handler)
    {
        this.ipmi = ipmi;
    }

    /**
     * Block 0 is [revision, selector, encoding, URL length, URL bytes...], later blocks
     * [revision, selector, URL bytes...], each 20 bytes at most.
     */
    public void getMngConsoleURL(byte setSelector, NodeCommEventHandler handler) throws PluginIllegalArgumentException
    {
        String url = ipmi.getProperty("url", null);
        if (url == null)
        {
            handler.handleEvent(null, new UnsupportedOperationException("the BMC has no console URL"));
            return;
        }
        byte[] bytes = url.getBytes(StandardCharsets.US_ASCII);
        int start = setSelector == 0 ? 0 : MAX_REPLY - 4 + (setSelector - 1) * (MAX_REPLY - 2);
        if (setSelector > 0 && start >= bytes.length)
        {
            throw new PluginIllegalArgumentException("set selector " + setSelector + " is past the console URL");
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(1);
        reply.write(Integer.parseInt(ipmi.getProperty("url.selector", "" + setSelector)));
        if (setSelector == 0)
        {
            reply.write(Integer.parseInt(ipmi.getProperty("url.encoding", "0")));
            reply.write(bytes.length);
        }
        reply.write(bytes, start, Math.min(bytes.length - start, MAX_REPLY - reply.size()));
        handler.handleEvent(new IpmiPayloadResponse(reply.toByteArray()), null);
    }

    public void getImcInfo(NodeCommEventHandler handler)
    {
        String imc = ipmi.getProperty("imc", null);
        if (imc == null)
        {
            handler.handleEvent(null, new UnsupportedOperationException("the BMC has no IMC info"));
            return;
        }
        String[] hex = imc.split(" ");
        byte[] reply = new byte[hex.length];
        for (int i = 0; i < hex.length; i++)
        {
            reply[i] = (byte) Integer.parseInt(hex[i], 16);
        }
        handler.handleEvent(new IpmiPayloadResponse(reply), null);
    }
}
