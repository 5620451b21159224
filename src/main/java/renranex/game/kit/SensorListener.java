package renranex.game.kit;

/**
 * Sensor callbacks of a game.
 */
public interface SensorListener {
}
