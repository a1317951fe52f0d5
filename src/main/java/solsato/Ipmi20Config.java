package solsato;

/**
 * @class Ipmi20Config IPMI 2.0 plugin settings, read from the framework properties
 *
 */
class Ipmi20Config
{
    static boolean userPrivilege = false;
    static boolean guidAsPlatformId = false;
    static int sshPort = 22;

    /**
     * @method readConfig
     * reads ipmi20.userPrivilege, ipmi20.guidAsPlatformId and ipmi20.sshPort
     */
    static void readConfig()
    {
        userPrivilege = Boolean.parseBoolean(Activator.getContext().getProperty("ipmi20.userPrivilege"));
        guidAsPlatformId = Boolean.parseBoolean(Activator.getContext().getProperty("ipmi20.guidAsPlatformId"));
        String port = Activator.getContext().getProperty("ipmi20.sshPort");
        sshPort = port == null ? 22 : Integer.parseInt(port);
    }
}
