package renranex.game.lib.pass.bdmcc.hardware;

/**
 * Holder for the local microphone, camera and sensor sampling of a session; MccV2DeviceControl keeps
 * a field of this type and nothing uses it yet.
 */
public class HardwareManager {
}
