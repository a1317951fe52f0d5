package solsato;

/**
 * @enum IpmiPlatformType IPMI20 node platform type
 *
 */
enum IpmiPlatformType
{
    HP_SL_6000,
    HP_SL_6500,
    OTHERS
}
