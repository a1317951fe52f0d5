package ni.ipmilib;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.command.AbstractCommandSupport;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * Stand-in for a BMC's SSH command line: serves the simulated BMC's answers "cli.<command>=<output>"
 * over SSH on the BMC's own loopback address at ipmi20.sshPort (22 unless set), checking the user and
 * password against the BMC's description as it is at each login.
 */
class BmcSshServer
{
    private static final Map<String, SshServer> servers = new HashMap<>();

    static synchronized void serve(String address) throws PluginCommunicationException
    {
        if (servers.containsKey(address))
        {
            return;
        }
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost(address);
        server.setPort(Integer.parseInt(System.getProperty("ipmi20.sshPort", "22")));
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((user, password, session) ->
        {
            try
            {
                return IpmiCommandExecutor.privilegeLevel(IpmiCommandExecutor.load(address), user, password) > 0;
            }
            catch (IOException e)
            {
                return false;
            }
        });
        server.setCommandFactory((channel, command) -> new AbstractCommandSupport(command, null)
        {
            @Override
            public void run()
            {
                try
                {
                    // Unlike a real CLI, which parses a command and its arguments, only the exact
                    // command text is looked up, so "vpd imm" needs a key written cli.vpd\ imm,
                    // since an unescaped space ends a Properties key.
                    String output = IpmiCommandExecutor.load(address).getProperty("cli." + command);
                    if (output == null)
                    {
                        getErrorStream().write(("unknown command: " + command + "\n").getBytes(StandardCharsets.US_ASCII));
                        getErrorStream().flush();
                        onExit(1);
                        return;
                    }
                    getOutputStream().write((output + "\n").getBytes(StandardCharsets.US_ASCII));
                    getOutputStream().flush();
                    onExit(0);
                }
                catch (IOException e)
                {
                    onExit(1, e.getMessage());
                }
            }
        });
        try
        {
            server.start();
        }
        catch (IOException e)
        {
            throw new PluginCommunicationException("[" + address + "] SSH service failed: " + e.getMessage());
        }
        servers.put(address, server);
    }
}
