/*
 * String keys for SDKParams lookups. BaseDeviceManager.initLib reads INIT_CORP_KEY and
 * INIT_DEBUG_LOG and falls back to null and false when they are absent.
 */
package renranex.game.lib.core.inter;

public class SDKParamKey {

    public final static String INIT_CORP_KEY = "corpKey";

    public final static String INIT_DEBUG_LOG = "enableLog";

    public final static String INIT_BASE_URL = "baseUrl";

    public final static String INIT_ENABLE_IME = "enableIme";


    /**
     * The media keys use snake_case while the init keys use camelCase. Each literal must match
     * exactly what the supplier of the SDKParams writes.
     */
    public final static String MEDIA_CONFIG_FRAME_RATE = "frame_rate";

    public final static String MEDIA_CONFIG_BITRATE = "bitrate";

    public final static String MEDIA_CONFIG_DISPLAY_MODE = "display_mode";

    public final static String MEDIA_CONFIG_PHYSICAL_WIDTH    = "physical_width";
    public final static String MEDIA_CONFIG_PHYSICAL_HEIGHT   = "physical_height";


    public final static String APPLY_PRETENSION_VALUE = "applyPretensionValue";

    public final static String EXT_TRANS_DATA = "extTransData";

    public final static String VMS_MOCK_INFO = "vmsMockInfo";
}
