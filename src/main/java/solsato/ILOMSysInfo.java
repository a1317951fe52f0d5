package solsato;

/**
 * @class ILOMSysInfo Oracle ILOM management info read over SSH
 *
 */
class ILOMSysInfo
{
    boolean httpsEnabled;
    String consolePort;
}
