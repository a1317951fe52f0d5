package solsato;

/**
 * @class IbmIMMSysInfo IBM IMM management info read over SSH
 *
 */
class IbmIMMSysInfo
{
    String immVersion;
    boolean httpsEnabled;
    String consolePort;
}
