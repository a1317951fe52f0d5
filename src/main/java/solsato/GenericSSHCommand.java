package solsato;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * @class GenericSSHCommand reads a BMC's management info through its SSH command line
 *
 */
class GenericSSHCommand
{
    private static final int TIMEOUT = 10000;

    /**
     * @interface CliReader reads one kind of management info in an open SSH session
     */
    private interface CliReader
    {
        Object read(Session session) throws Exception;
    }

    /**
     * @method getIMMSysInfo
     * @param address, user, password the BMC's SSH login
     * @param handler called back with the IbmIMMSysInfo, or with the exception
     * @param node ipmi 2.0 plugin instance the info is read for
     */
    void getIMMSysInfo(String address, String user, String password, NodeCommEventHandler handler, SolsaToImpl node)
    {
        query(address, user, password, handler, session ->
        {
            IbmIMMSysInfo info = new IbmIMMSysInfo();
            // "vpd imm" lists the firmware type first on its line, e.g. "IMM2 (Primary) 4.90 ...".
            for (String line : run(session, "vpd imm").split("\n"))
            {
                String type = line.trim().split("\\s+")[0];
                if (info.immVersion == null && type.startsWith("IMM"))
                {
                    info.immVersion = type;
                }
            }
            if (info.immVersion == null)
            {
                throw new IOException("[" + node.bmcAddress + "], no IMM firmware type in vpd imm");
            }
            // "ports" lists the open ports, https only while the secure console is on.
            String ports = run(session, "ports");
            info.consolePort = value(ports, "https");
            info.httpsEnabled = info.consolePort != null;
            if (!info.httpsEnabled)
            {
                info.consolePort = value(ports, "http");
            }
            return info;
        });
    }

    /**
     * @method getILOMSysInfo
     * @param address, user, password the BMC's SSH login
     * @param handler called back with the ILOMSysInfo, or with the exception
     */
    void getILOMSysInfo(String address, String user, String password, NodeCommEventHandler handler)
    {
        query(address, user, password, handler, session ->
        {
            ILOMSysInfo info = new ILOMSysInfo();
            String https = run(session, "show /SP/services/https");
            info.httpsEnabled = "enabled".equals(value(https, "servicestate"));
            info.consolePort = info.httpsEnabled ? value(https, "port") : value(run(session, "show /SP/services/http"), "port");
            return info;
        });
    }

    /**
     * @method query
     * opens the SSH session, reads the info and calls the handler back with it or with the exception
     */
    private void query(String address, String user, String password, NodeCommEventHandler handler, CliReader reader)
    {
        Object info;
        Session session = null;
        try
        {
            session = new JSch().getSession(user, address, Ipmi20Config.sshPort);
            session.setPassword(password);
            session.setConfig("StrictHostKeyChecking", "no");
            session.setTimeout(TIMEOUT);
            session.connect(TIMEOUT);
            info = reader.read(session);
        }
        catch (Exception e)
        {
            PluginLogger.error("[" + address + "], SSH command failed with exception: " + e.getMessage());
            handler.handleEvent(null, e);
            return;
        }
        finally
        {
            if (session != null)
            {
                session.disconnect();
            }
        }
        handler.handleEvent(info, null);
    }

    /**
     * @method run
     * runs one CLI command, returns its output; a command that exits with an error throws
     */
    private String run(Session session, String command) throws Exception
    {
        ChannelExec channel = (ChannelExec) session.openChannel("exec");
        channel.setCommand(command);
        InputStream in = channel.getInputStream();
        channel.connect(TIMEOUT);
        String output = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
        // The exit status comes with the channel's close.
        for (int wait = 0; !channel.isClosed() && wait < TIMEOUT; wait += 10)
        {
            Thread.sleep(10);
        }
        channel.disconnect();
        if (channel.getExitStatus() != 0)
        {
            throw new IOException(command + " failed with exit status " + channel.getExitStatus());
        }
        return output;
    }

    /**
     * @method value
     * the value of a "key value" or "key = value" line of a CLI output, null when there is none
     */
    private String value(String output, String key)
    {
        for (String line : output.split("\n"))
        {
            String[] pair = line.trim().replaceFirst("^-", "").split("[\\s=]+");
            if (pair.length > 1 && pair[0].equals(key))
            {
                return pair[1];
            }
        }
        return null;
    }
}
