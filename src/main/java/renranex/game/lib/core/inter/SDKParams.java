package renranex.game.lib.core.inter;

import renranex.mini.ui.param.PlayConfig;

/**
 * The SDK's init and media parameters: a key-value container of the same form as PlayConfig.
 */
public class SDKParams extends PlayConfig {
}
