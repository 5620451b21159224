package kp.cloud.game.utils;

/**
 * The channel of the build: the "channel" key of the asset kp_mini_channel.ini, read as the mini CP's ChannelUtils reads it.
 */
public class ChannelUtils extends renranex.mini.cp.utils.ChannelUtils {
}
